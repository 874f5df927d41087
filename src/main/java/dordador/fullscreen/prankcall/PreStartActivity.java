/*
 * Shows a rating prompt with six animated tiles above it. Each tile gets a bitmap for
 * AnimatedAppView to bounce and opens a store details page when tapped. Yes opens this app's store
 * page and closes. No closes. Never stores "Rate_Dialog" as "Never" in the shared preferences file
 * and closes. Back is ignored, so one of the three buttons must close the screen.
 */
package dordador.fullscreen.prankcall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class PreStartActivity extends Activity {

	/**
	 * Each one animates only after setBitmapDrawable is called, which onCreate does right after
	 * the lookup.
	 */
	AnimatedAppView back1, back2, back3, back4, back5, back6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rdscreen);

		back1 = findViewById(R.id.iback1);
		// The cast requires the resource to load as a BitmapDrawable, because AnimatedAppView
		// draws its bitmap.
		BitmapDrawable bd5 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_mixup); // Needs an image in your res/drawable
										// folder
		back1.setBitmapDrawable(bd5);
		// Opens a market: URI, which needs an app on the device that handles that scheme.
		back1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.photomixup.effects")));

			}
		});

		back2 = findViewById(R.id.iback2);
		BitmapDrawable bd4 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_customize); // Needs an image in your
		// res/drawable folder
		back2.setBitmapDrawable(bd4);
		back2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.customize.callerscreen")));

			}
		});

		back3 = findViewById(R.id.iback3);
		BitmapDrawable bd3 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_waterfall); // Needs an image in your
		// res/drawable folder
		back3.setBitmapDrawable(bd3);
		back3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.waterfallphotolivewallpaper")));

			}
		});

		back4 = findViewById(R.id.iback4);
		BitmapDrawable bd2 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_daevasai); // Needs an image in your
		// res/drawable folder
		back4.setBitmapDrawable(bd2);
		back4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.bhajan.lockscreen.saibaba")));

			}
		});

		back5 = findViewById(R.id.iback5);
		BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_sms); // Needs an image in your
		// res/drawable folder
		back5.setBitmapDrawable(bd1);
		back5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.sms.a2zcollection")));

			}
		});
		back6 = findViewById(R.id.iback6);
		BitmapDrawable bd6 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_dual); // Needs an image in your
		// res/drawable folder
		back6.setBitmapDrawable(bd6);
		back6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "example.dualphoto.keypadlockscreen")));

			}
		});

		/*-----------------------Yes Button----------------------------*/
		Button btn_ok = findViewById(R.id.ok);
		/*-----------------------No Button------------------------------*/
		Button btn_cancel = findViewById(R.id.no);
		/*-----------------------Never Button---------------------------*/
		Button btn_never = findViewById(R.id.never);
		// Opens the store page and closes the prompt without saving any answer, so the prompt may
		// be shown again.
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "example.fullscreen.prankcall")));
				finish();
			}
		});

		// Closes without saving anything.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_never.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the same preferences file that MySharedPrefClass reads.
				SharedPreferences sharedPref = getSharedPreferences(
						StartActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("Rate_Dialog", "Never");
				// commit writes to storage synchronously before the screen finishes.
				editor.commit();
				finish();
			}
		});

	}

	/**
	 * Left empty so the prompt can't be dismissed without choosing one of the buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
