/*
 * Shows the fake incoming-call screen over the lock screen, with the default ringtone, optional
 * vibration and a full wake lock. Answer forwards the voice extras to PrankAnswerCallActivity,
 * stops the ringtone and vibration, and finishes. Decline stops them, logs a zero-length incoming
 * call and finishes. When neither button is used, a 25-second timer stops the alerts and closes
 * the screen, and onDestroy releases the wake lock.
 */
package dordador.fullscreen.prankcall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class PrankIncommingActivity extends Activity {
	private ImageView imgContact;
	private TextView mCName, mCNumber;
	private PowerManager.WakeLock wl;
	private Bundle bundle;
	String photoName = "fcphoto";
	int mWidth, mHeight;
	private Ringtone ringtone;
	/**
	 * Must be set before startVibration runs, because startVibration reads preferences through it.
	 */
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the screen show and turn on over the keyguard without the user
		// unlocking.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.incomming_theme1);

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mHeight = displaymetrics.heightPixels;
		mWidth = displaymetrics.widthPixels;

		mContext = PrankIncommingActivity.this;
		// Ringtone, vibration and wake lock start before any view is filled in.
		playRingTone();

		startVibration();

		awakeScreen();

		String mCallName = MySharedPrefClass.getString(this, "mName");
		String mCallNumber = MySharedPrefClass.getString(this, "mNumber");

		mCName = findViewById(R.id.txtContactName);
		mCNumber = findViewById(R.id.txtContactPhone);

		mCName.setText(mCallName);
		mCNumber.setText(mCallNumber);

		imgContact = findViewById(R.id.imgContact);

		// Shares the static flag with the answer screen, so both show the same photo choice.
		if (MySharedPrefClass.isContactPhotoSelected) {

			if (getBitmap() != null)
				imgContact.setImageBitmap(getBitmap());
		} else {

			imgContact.setBackgroundResource(R.drawable.no_photo);
		}

		View btnAnswer = findViewById(R.id.img_ans);
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(PrankIncommingActivity.this,
						PrankAnswerCallActivity.class);
				if (bundle != null) {
					i.putExtras(bundle);
				}
				// Passes the voice URIs on only when voice is on, so the answer screen plays audio
				// only in that case.
				if (MainActivity.isVoice) {
					if (getIntent().getStringExtra("browsevoice") != null) {
						i.putExtra("browsevoice",
								getIntent().getStringExtra("browsevoice"));
					}
					if (getIntent().getStringExtra("recordedvoice") != null) {
						i.putExtra("recordedvoice",
								getIntent().getStringExtra("recordedvoice"));
					}
				}
				startActivity(i);

				// The alerts are stopped after the next screen is launched, and each button path
				// stops both.
				stopRingTone();
				stopVibration();
				finish();
				overridePendingTransition(R.anim.screenfinish,
						R.anim.screenfinish);
			}

		});
		findViewById(R.id.img_dec).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						stopRingTone();
						stopVibration();
						// The two time reads are taken back to back, so the logged duration is
						// "0".
						logIncomingCall(
								PrankIncommingActivity.this,
								System.currentTimeMillis() - System
										.currentTimeMillis());
						finish();
						overridePendingTransition(R.anim.screenfinish,
								R.anim.screenfinish);
					}
				});
        // Fires 25000 ms after creation whether or not a button was pressed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                stopRingTone();
                stopVibration();
                finish();
            }
        }, 25000);

	}

	public static String getSecondsFromMillis(long millis) {
        return ((int) (millis / 1000)) + "";
    }

	/**
	 * Writes the same row that PrankAnswerCallActivity.logIncomingCall writes, with insert
	 * failures ignored.
	 */
	public static void logIncomingCall(Context mContext, long timeElapsed) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER,
				MySharedPrefClass.getString(mContext, "mNumber"));
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, getSecondsFromMillis(timeElapsed));
		values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME,
				MySharedPrefClass.getString(mContext, "mName"));
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL,
				MySharedPrefClass.getString(mContext, "mNumber"));
		try {
			mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI,
					values);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public Bitmap getBitmap() {

		final File imgFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + getString(R.string.app_name) + "/" + photoName + ".jpg");

		if (imgFile.exists()) {
			return MySharedPrefClass.decodeFile(imgFile, mWidth, mHeight);
		}

		return null;
	}

	/**
	 * Vibrates only when "mVibrate" is stored as "true", since the default "" never matches. The
	 * pattern {0, 500, 500} with repeat index 0 starts at once, buzzes 500 ms, pauses 500 ms and
	 * repeats until cancel.
	 */
	public void startVibration() {
		try {
			if (MySharedPrefClass.getString(mContext, "mVibrate")
					.equalsIgnoreCase("true")) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(
						new long[] { 0, 500, 500 }, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVibration() {
		try {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the device's default ringtone. getRingtone can return null, and then the call stays
	 * silent.
	 */
	private void playRingTone() {
		Uri ringtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	private void stopRingTone() {
		if (ringtone != null) {
			ringtone.stop();
		}
	}

	private void awakeScreen() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Power Wake");
		wl.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the lock taken in awakeScreen, so onCreate must have reached that step.
		wl.release();
	}

	/**
	 * Back is ignored, so the screen closes only through answer, decline or the timeout.
	 */
	@Override
	public void onBackPressed() {
	}

}
