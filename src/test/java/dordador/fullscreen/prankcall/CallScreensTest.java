/*
 * Robolectric tests for the incoming and in-call screens. device resets the static flags both
 * screens read, gives the ring stream a volume and registers fake media for the default ringtone
 * and the test voice, so the screens can play without real audio; setUp then stores a caller in
 * the shared preferences. Each test builds a screen and drives it with clicks or by advancing the
 * main looper's clock. It then checks ringing, vibration, the shown views and the rows inserted
 * into the call log. Private fields are read by reflection, so renaming "ringtone" or "mp" in the
 * activities breaks these tests.
 */
package dordador.fullscreen.prankcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dordador.fullscreen.prankcall") // the app's clock follows the looper's
public class CallScreensTest {
	/**
	 * Registered in device with a 3000 ms fake media; the in-call test appends "0" to get a URI
	 * with nothing registered.
	 */
	static final String VOICE = "content://media/external/audio/media/7";

	private SharedPreferences prefs;

	/** Resets the static flags and gives the device a ringtone and the voice file. */
	static SharedPreferences device() {
		// These flags are static, so without this reset they would carry over from one test to the
		// next.
		MainActivity.isVoice = false;
		MySharedPrefClass.isContactPhotoSelected = false;
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// MediaInfo gives a 3000 ms duration and no preparation delay; a data source without
		// registered info fails to open, which the last in-call check relies on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(VOICE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		return app.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, 0);
	}

	static boolean ringing(PrankIncommingActivity a) {
		// Reads the activity's private ringtone field by reflection.
		return ((Ringtone) ReflectionHelpers.getField(a, "ringtone")).isPlaying();
	}

	static boolean vibrating(Activity a) {
		return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<InsertStatement> callLog(Activity a) {
		// Lists every insert the activity made through its content resolver, in order, so the call
		// screens' log rows show up here.
		return shadowOf(a.getContentResolver()).getInsertStatements();
	}

	@Before
	public void setUp() {
		prefs = device();
		// Every test starts with this caller; vibrate stays unset unless a test stores it.
		prefs.edit().putString("mName", "Alice").putString("mNumber", "555-0100").commit();
	}

	private PrankIncommingActivity incoming(Intent intent) {
		return Robolectric.buildActivity(PrankIncommingActivity.class, intent).setup().get();
	}

	@Test
	public void incomingRingsShowsCallerAndClosesUnloggedAfter25Seconds() {
		// Upper-case "TRUE" still turns vibration on, so the screen compares this text without
		// regard to case.
		prefs.edit().putString("mVibrate", "TRUE").commit();
		PrankIncommingActivity a = incoming(null);

		assertEquals("Alice", text(a, R.id.txtContactName));
		assertEquals("555-0100", text(a, R.id.txtContactPhone));
		assertTrue(ringing(a));
		assertTrue(vibrating(a));
		assertEquals(R.drawable.no_photo, shadowOf(
				((ImageView) a.findViewById(R.id.imgContact)).getBackground()).getCreatedFromResId());

		// At 24 s the screen is still open, and one more second reaches the 25 s timeout that
		// closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
		assertFalse(ringing(a));
		assertFalse(vibrating(a));
		// Closing by timeout writes nothing to the call log, unlike declining.
		assertTrue(callLog(a).isEmpty());
	}

	@Test
	public void vibratesOnlyWhenVibrateIsTrue() {
		// With "mVibrate" unset there is no vibration, and "false" likewise gives none.
		assertFalse(vibrating(incoming(null)));
		prefs.edit().putString("mVibrate", "false").commit();
		assertFalse(vibrating(incoming(null)));
	}

	@Test
	public void aPhoneWithoutARingtoneStillShowsTheCall() {
		// Opening the ringtone's data source now throws, yet the screen must still come up and
		// show the caller.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new IOException("no ringtone"));
		assertEquals("Alice", text(incoming(null), R.id.txtContactName));
	}

	@Test
	public void declineStopsRingingAndLogsAZeroSecondIncomingCall() {
		prefs.edit().putString("mVibrate", "true").commit();
		ActivityController<PrankIncommingActivity> c = Robolectric.buildActivity(PrankIncommingActivity.class).setup();
		PrankIncommingActivity a = c.get();
		a.findViewById(R.id.img_dec).performClick();

		assertFalse(ringing(a));
		assertFalse(vibrating(a));
		assertTrue(a.isFinishing());
		List<InsertStatement> log = callLog(a);
		assertEquals(1, log.size());
		assertEquals(CallLog.Calls.CONTENT_URI, log.get(0).getUri());
		ContentValues v = log.get(0).getContentValues();
		assertEquals("555-0100", v.getAsString(CallLog.Calls.NUMBER));
		assertEquals("Alice", v.getAsString(CallLog.Calls.CACHED_NAME));
		// Declining logs an incoming call of duration "0" under the stored number and name.
		assertEquals("0", v.getAsString(CallLog.Calls.DURATION));
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) v.getAsInteger(CallLog.Calls.TYPE));
		// Destroying the screen must release the wake lock it took.
		c.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void answerOpensInCallScreenPassingTheVoiceOnlyWithIsVoice() {
		Intent call = new Intent(RuntimeEnvironment.getApplication(), PrankIncommingActivity.class)
				.putExtra("browsevoice", VOICE);
		PrankIncommingActivity a = incoming(call);
		a.findViewById(R.id.img_ans).performClick();
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(PrankAnswerCallActivity.class.getName(), answer.getComponent().getClassName());
		// isVoice is false here, so the extra given to the incoming screen is not passed on.
		assertNull(answer.getStringExtra("browsevoice"));
		assertFalse(ringing(a));
		assertTrue(a.isFinishing());

		// With the flag set, a fresh incoming screen forwards the same URI to the in-call screen.
		MainActivity.isVoice = true;
		a = incoming(call);
		a.findViewById(R.id.img_ans).performClick();
		assertEquals(VOICE, shadowOf(a).getNextStartedActivity().getStringExtra("browsevoice"));
	}

	@Test
	public void inCallLoopsTheVoiceAndEndLogsElapsedSeconds() {
		MainActivity.isVoice = true;
		ActivityController<PrankAnswerCallActivity> c = Robolectric.buildActivity(
				PrankAnswerCallActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						PrankAnswerCallActivity.class).putExtra("browsevoice", VOICE)).setup();
		PrankAnswerCallActivity a = c.get();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);

		assertEquals("Alice", text(a, R.id.txtContactName));
		assertEquals("555-0100", text(a, R.id.txtContactPhone));
		MediaPlayer voice = ReflectionHelpers.getField(a, "mp");
		assertTrue(voice.isPlaying());
		assertTrue(voice.isLooping());
		// While the voice plays, the audio mode is in-call, and it goes back to normal on destroy.
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

		// Ending at 3500 ms logs "3", so the elapsed time is counted in whole seconds with the
		// half second dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		a.findViewById(R.id.img_end).performClick();
		assertEquals(1, callLog(a).size());
		assertEquals("3", callLog(a).get(0).getContentValues().getAsString(CallLog.Calls.DURATION));
		assertTrue(a.isFinishing());

		c.destroy();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A voice that cannot be opened leaves the call silent.
		a = Robolectric.buildActivity(PrankAnswerCallActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PrankAnswerCallActivity.class).putExtra("browsevoice", VOICE + "0")).setup().get();
		// Opening the unregistered URI fails, and the player field stays null.
		assertNull(ReflectionHelpers.getField(a, "mp"));
	}
}
