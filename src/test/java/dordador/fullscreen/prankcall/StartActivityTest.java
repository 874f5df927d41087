/*
 * Drives the app through the steps a user takes: launching, filling in the set-up screen, picking
 * files through the chooser and answering. next pulls the next intent an activity started and
 * checks its target class, and started also builds that activity from it, so a chain of screens
 * can be followed. pick stands in for the system chooser: it clicks the button, checks the
 * chooser's action and MIME type, and feeds a result back to MainActivity. file writes bytes to
 * the cache directory and returns a file URI for them.
 */
package dordador.fullscreen.prankcall;

import static dordador.fullscreen.prankcall.CallScreensTest.VOICE;
import static dordador.fullscreen.prankcall.CallScreensTest.text;
import static dordador.fullscreen.prankcall.CallScreensTest.vibrating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a user starts it: the launcher, then the set-up screen and the call it stages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		// Reuses the flag reset and fake media from the call screen tests, so the voice URI can
		// play here too.
		CallScreensTest.device();
	}

	private static Intent next(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call moves one step on; a
		// start of another class fails the test.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** Picks the given file as the answer to the chooser that the button opens. */
	private static void pick(MainActivity main, int button, String type, Uri picked) {
		main.findViewById(button).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals(type, chooser.getType());
		// Delivers the result to onActivityResult under the request code this chooser was started
		// with.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private static Uri file(String name, byte[] bytes) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return Uri.fromFile(f);
	}

	@Test
	public void launcherOpensSetUpAndRatingPromptUntilNeverIsChosen() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// Robolectric hands back the latest start first: the prompt stands on top of the set-up screen.
		PreStartActivity prompt = started(start, PreStartActivity.class);
		// The set-up screen's intent comes second, and StartActivity still finishes at once.
		next(start, MainActivity.class);
		assertTrue(start.isFinishing());

		prompt.findViewById(R.id.never).performClick();
		// A new launch after Never starts only the set-up screen, as the empty queue below shows.
		start = Robolectric.setupActivity(StartActivity.class);
		next(start, MainActivity.class);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void callStagesTheTypedCallerWithVibration() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((EditText) main.findViewById(R.id.txtName)).setText("Bob");
		((EditText) main.findViewById(R.id.txtNumber)).setText("555-0199");
		((CheckBox) main.findViewById(R.id.chkVibrate)).setChecked(true);
		// Call reads the views at click time, so the text typed here is what the call screen
		// shows.
		main.findViewById(R.id.btnCall).performClick();

		PrankIncommingActivity call = started(main, PrankIncommingActivity.class);
		assertEquals("Bob", text(call, R.id.txtContactName));
		assertEquals("555-0199", text(call, R.id.txtContactPhone));
		assertTrue(vibrating(call));
	}

	@Test
	public void pickedPhotoShowsOnTheCallAndANonImageLeavesItWithout() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 30 by 20 PNG, so the width check below proves that the picked file was the one
		// decoded.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		pick(main, R.id.btnPhoto, "image/*", file("face.png", png.toByteArray()));
		main.findViewById(R.id.btnCall).performClick();
		ImageView photo = started(main, PrankIncommingActivity.class).findViewById(R.id.imgContact);
		// The photo reaches the call screen through the copied file, not through an extra.
		assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, which decodes no text
		// The text file is copied over the earlier photo, so the call screen finds no decodable
		// image and sets no drawable.
		pick(main, R.id.btnPhoto, "image/*", file("notes.txt", "no image".getBytes()));
		main.findViewById(R.id.btnCall).performClick();
		photo = started(main, PrankIncommingActivity.class).findViewById(R.id.imgContact);
		assertNull(photo.getDrawable());
	}

	@Test
	public void pickedVoicePlaysOnTheAnsweredCall() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The pick sets isVoice and the voice URI; the call carries the URI as an extra, and the
		// incoming screen passes it on when answered.
		pick(main, R.id.btnVoice, "audio/*", Uri.parse(VOICE));
		main.findViewById(R.id.btnCall).performClick();
		PrankIncommingActivity call = started(main, PrankIncommingActivity.class);
		call.findViewById(R.id.img_ans).performClick();

		MediaPlayer voice = ReflectionHelpers.getField(started(call, PrankAnswerCallActivity.class), "mp");
		// A playing player shows that the URI went through both screens.
		assertNotNull(voice);
		assertTrue(voice.isPlaying());
	}
}
