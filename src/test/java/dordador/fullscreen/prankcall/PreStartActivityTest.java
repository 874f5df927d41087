/*
 * Robolectric tests for the rating prompt and its animated tiles. Clicks on each tile and on Yes
 * are checked by the market URI of the activity they start. The tile test lays out a bare
 * AnimatedAppView, calls onDraw by hand and tracks its y field across frames. The last test checks
 * which buttons store "Rate_Dialog" in the shared preferences.
 */
package dordador.fullscreen.prankcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreStartActivityTest {

	private static Uri store(String id) {
		// Builds the market details URI that the prompt is expected to open for a package id.
		return Uri.parse("market://details?id=" + id);
	}

	@Test
	public void eachTileAndYesOpenTheirOwnStorePage() {
		PreStartActivity a = Robolectric.setupActivity(PreStartActivity.class);
		int[] tiles = { R.id.iback1, R.id.iback2, R.id.iback3, R.id.iback4, R.id.iback5, R.id.iback6 };
		String[] apps = { "com.example.photomixup.effects", "com.example.customize.callerscreen",
				"com.example.waterfallphotolivewallpaper", "com.example.bhajan.lockscreen.saibaba",
				"com.example.sms.a2zcollection", "example.dualphoto.keypadlockscreen" };
		// Tiles and package ids are paired by index, so both arrays must keep the same order.
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(store(apps[i]), shadowOf(a).getNextStartedActivity().getData());
		}
		// Tile clicks leave the prompt open; only Yes below finishes it.
		assertFalse(a.isFinishing());

		a.findViewById(R.id.ok).performClick();
		assertEquals(store("example.fullscreen.prankcall"), shadowOf(a).getNextStartedActivity().getData());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tilesBounceBetweenTopAndBottomEdge() {
		AnimatedAppView tile = new AnimatedAppView(RuntimeEnvironment.getApplication(), null);
		// A 60 by 100 layout without a parent gives onDraw a height to bounce within.
		tile.layout(0, 0, 60, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888));
		tile.onDraw(canvas);
		assertEquals(-1, tile.y); // nothing moves before a drawable is given
		tile.setBitmapDrawable(new BitmapDrawable(tile.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		int min = 0, max = 0;
		// Forty frames at 5 pixels each cover 200 pixels, enough for a full trip down and back.
		for (int frame = 0; frame < 40; frame++) {
			tile.onDraw(canvas);
			min = Math.min(min, tile.y);
			max = Math.max(max, tile.y);
		}
		// 100 - 40 = 60 is the bottom; the turn comes one 5-pixel step past each edge.
		assertEquals(65, max);
		assertEquals(-5, min);
	}

	@Test
	public void noClosesWithoutStoringAndNeverStoresNever() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, 0);
		PreStartActivity a = Robolectric.setupActivity(PreStartActivity.class);
		a.findViewById(R.id.no).performClick();
		assertTrue(a.isFinishing());
		// No finishes the prompt but writes nothing, so the launcher shows it again next time.
		assertFalse(prefs.contains("Rate_Dialog"));

		a = Robolectric.setupActivity(PreStartActivity.class);
		a.findViewById(R.id.never).performClick();
		assertTrue(a.isFinishing());
		// Never stores "Never", the value StartActivity checks before starting the prompt.
		assertEquals("Never", prefs.getString("Rate_Dialog", ""));
	}
}
