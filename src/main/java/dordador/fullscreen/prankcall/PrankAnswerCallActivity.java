/*
 * Shows the answered-call screen for the fake call, using the name and number stored in
 * preferences. On creation it records the start time and holds a full wake lock. It shows the
 * saved photo or a placeholder and, when voice is on, loops the audio URI passed in the intent.
 * The end button logs an incoming entry in the call log with the elapsed seconds and finishes.
 * onDestroy stops playback, resets the audio mode and releases the wake lock that onCreate
 * acquired.
 */
package dordador.fullscreen.prankcall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.CallLog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;

public class PrankAnswerCallActivity extends Activity {
    private ImageView imgContact;
    private TextView mCName, mCNumber;
    /**
     * Static and shared by every instance, and it is only cancelled here, never started.
     */
    protected static Timer updateTimer;
    private long startTime;
    private long stopTime;
    /**
     * Acquired in awakeScreen during onCreate and released in onDestroy, so both must run once per
     * instance.
     */
    private PowerManager.WakeLock wl;
    private MediaPlayer mp;
    private AudioManager mAudioManager;

    /**
     * Screen size in pixels, used as the decode bounds for the contact photo.
     */
    int mWidth, mHeight;
    int t = 0;

    String photoName = "fcphoto";

    /**
     * Left empty so the back key does nothing and the end button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.answer_theme1);

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mHeight = displaymetrics.heightPixels;
        mWidth = displaymetrics.widthPixels;

        // Taken at creation, so the logged duration counts from when this screen opened.
        startTime = System.currentTimeMillis();

        awakeScreen();

        final View imgEnd = findViewById(R.id.img_end);
        imgEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, a tap 65400 ms after start logs a duration of "65".
                stopTime = System.currentTimeMillis();
                logIncomingCall(PrankAnswerCallActivity.this, stopTime - startTime);

                finish();
            }
        });

        String mCallName = MySharedPrefClass.getString(this, "mName");
        String mCallNumber = MySharedPrefClass.getString(this, "mNumber");

        mCName = findViewById(R.id.txtContactName);
        mCNumber = findViewById(R.id.txtContactPhone);

        mCName.setText(mCallName);
        mCNumber.setText(mCallNumber);

        imgContact = findViewById(R.id.imgContact);

        // When the photo file is missing or fails to decode, no image and no placeholder are set.
        if (MySharedPrefClass.isContactPhotoSelected) {

            if (getBitmap() != null) {
                imgContact.setImageBitmap(getBitmap());
            }
        } else {

            imgContact.setBackgroundResource(R.drawable.no_photo);
        }


        // A "browsevoice" extra takes priority, and "recordedvoice" is played only when
        // "browsevoice" is absent.
        if (MainActivity.isVoice) {
            if (getIntent().getStringExtra("browsevoice") != null) {
                this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Uses in-call mode with the speaker off so the audio plays through the earpiece
                // like a real call.
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.loadSoundEffects();
                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

                mp = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("browsevoice")));
                // create returns null when the URI cannot be prepared, and then nothing plays.
                if (mp != null) {
                    // Loops until onDestroy stops and releases the player.
                    mp.setLooping(true);
                    mp.start();
                }
            } else if (getIntent().getStringExtra("browsevoice") == null) {
                if (getIntent().getStringExtra("recordedvoice") != null) {
                    this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.loadSoundEffects();
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

                    mp = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("recordedvoice")));
                    if (mp != null) {
                        mp.setLooping(true);
                        mp.start();
                    }
                }
            }
        }

    }

    public Bitmap getBitmap() {

        // A fixed path under external storage, a folder named after the app and the file
        // "fcphoto.jpg".
        final File imgFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + photoName + ".jpg");

        if (imgFile.exists()) {
            return MySharedPrefClass.decodeFile(imgFile, mWidth, mHeight);
        }

        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (updateTimer != null) {
            updateTimer.cancel();
        }

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (mAudioManager != null) {
            // Passes through communication mode before going back to normal, and the field is
            // cleared so no later code touches it.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager = null;
        }
        wl.release();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the stored "contact_photo" URI into the view and then hides it.
     */
    protected void setContactImage(ImageView imageView) {
        Uri myUri = Uri.parse(MySharedPrefClass.getString(PrankAnswerCallActivity.this, "contact_photo"));
        if (myUri != null) {
            imageView.setImageURI(myUri);
        }
        imageView.setVisibility(View.GONE);
    }

    private void awakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on until release.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Power Wake");
        wl.acquire();
    }

    /**
     * Builds an incoming, new call-log row from the stored number and name, dated now. Any failure
     * to insert, such as a missing permission, is caught and ignored.
     */
    public static void logIncomingCall(Context mContext, long timeElapsed) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, MySharedPrefClass.getString(mContext, "mNumber"));
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, getSecondsFromMillis(timeElapsed));
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.CACHED_NAME, MySharedPrefClass.getString(mContext, "mName"));
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, MySharedPrefClass.getString(mContext, "mNumber"));
        try {
            mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
           e.getMessage();
        }
    }

    /**
     * Integer division truncates, so 1999 ms gives "1" and anything under 1000 ms gives "0".
     */
    public static String getSecondsFromMillis(long millis) {
        return ((int) (millis / 1000)) + "";
    }

}
