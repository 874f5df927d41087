/*
 * Collects the caller name, number and vibrate choice, and lets the user pick a photo and a voice
 * through the system content chooser. Call stores the three fields as strings in the shared
 * preferences file and starts the incoming-call screen, which reads them back; the voice goes
 * along as an intent extra. A picked photo is copied to a fixed file on external storage and
 * flagged in MySharedPrefClass, and a picked voice sets isVoice. Both picks therefore take effect
 * only when their chooser returns before Call is pressed.
 */
package dordador.fullscreen.prankcall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Call set-up screen: caller name, number, vibrate, an optional caller photo and voice, and Call,
 * which starts the fake incoming call.
 */
public class MainActivity extends Activity {

	/**
	 * Set once a voice is picked; the call screens pass on and play a voice only then.
	 */
	public static boolean isVoice = false;

	/**
	 * Request codes that onActivityResult uses to tell which chooser answered.
	 */
	private static final int PICK_PHOTO = 1;
	private static final int PICK_VOICE = 2;

	private EditText mName, mNumber;
	private CheckBox mVibrate;
	/**
	 * Picked voice URI as a string; it stays null until a voice is picked, and while null, Call
	 * adds no extra.
	 */
	private String mVoiceUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// From target 23 on, the call log and external storage need a grant at run time.
		requestPermissions(new String[] { Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);

		mName = findViewById(R.id.txtName);
		mNumber = findViewById(R.id.txtNumber);
		mVibrate = findViewById(R.id.chkVibrate);

		findViewById(R.id.btnPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
						.setType("image/*"), PICK_PHOTO);
			}
		});

		findViewById(R.id.btnVoice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
						.setType("audio/*"), PICK_VOICE);
			}
		});

		findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences(
						StartActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit();
				editor.putString("mName", mName.getText().toString());
				editor.putString("mNumber", mNumber.getText().toString());
				// Stored as text rather than as a boolean, so anything reading "mVibrate" has to
				// parse the string.
				editor.putString("mVibrate", String.valueOf(mVibrate.isChecked()));
				// commit returns only after the write, so the incoming screen started next reads
				// the new values.
				editor.commit();

				Intent i = new Intent(MainActivity.this,
						PrankIncommingActivity.class);
				if (mVoiceUri != null) {
					i.putExtra("browsevoice", mVoiceUri);
				}
				startActivity(i);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, or one that returns no URI, leaves the earlier pick in place.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (requestCode == PICK_VOICE) {
			mVoiceUri = data.getData().toString();
			isVoice = true;
		} else if (requestCode == PICK_PHOTO) {
			// The call screens' getBitmap read the photo from this file.
			File photo = new File(Environment.getExternalStorageDirectory() + "/"
					+ getString(R.string.app_name) + "/fcphoto.jpg");
			// Creates the app-named folder on first use and does nothing when it already exists.
			photo.getParentFile().mkdirs();
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photo)) {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in chunks of up to 8192 bytes until read reports the end of the stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				// Set only after the whole copy finishes without an exception.
				MySharedPrefClass.isContactPhotoSelected = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
