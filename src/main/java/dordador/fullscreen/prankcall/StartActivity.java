/*
 * Always starts the set-up screen, then starts the rating prompt above it unless "Rate_Dialog"
 * holds "Never", and finishes so the launcher itself does not stay in the back stack.
 */
package dordador.fullscreen.prankcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the call set-up screen and, on top of it, the rating prompt unless Never was
 * chosen there; then finishes.
 */
public class StartActivity extends Activity {

	/**
	 * The one preferences file that every screen reads and writes.
	 */
	public static final String SHARED_PREFS_NAME = "prankcall_prefs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, MainActivity.class));
		if (!MySharedPrefClass.getString(this, "Rate_Dialog").equals("Never")) {
			startActivity(new Intent(this, PreStartActivity.class));
		}
		finish();
	}
}
