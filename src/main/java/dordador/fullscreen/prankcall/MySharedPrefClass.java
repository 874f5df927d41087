/*
 * Reads single values from the app's private preferences file and loads size-limited bitmaps from
 * files. Each getter opens the same file, StartActivity.SHARED_PREFS_NAME in MODE_PRIVATE, and
 * returns the stored value or a fixed default. decodeFile reads the image header first and then
 * decodes with the sample size from calculateInSampleSize. A few static flags hold process-wide
 * state that both call screens read.
 */
package dordador.fullscreen.prankcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

/**
 * Static helpers over the preferences file named by StartActivity.SHARED_PREFS_NAME in MODE_PRIVATE. The
 * getters differ only in the default returned when the key is absent.
 */
public class MySharedPrefClass {

    /**
     * Static, so these values last only while the process lives and are not saved to preferences.
     */
    public static boolean isCall=true;
    public static boolean isContactPhoto=false;
    /**
     * Both call screens check this flag to choose between the photo file and the no_photo
     * background.
     */
    public static boolean isContactPhotoSelected=false;

    /**
     * Returns the text "true" when the key is absent, where getString returns "".
     */
    public static  String getStringTrue(Context mContext, String key) {
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getString(key, "true");
    }
    public static Boolean getFirstWarning(Context mContext, String key){
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getBoolean(key, false);
    }
    public static Boolean getBoolean(Context mContext, String key) {
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getBoolean(key, false);
    }
    public static String getString(Context mContext, String key) {
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getString(key, "");
    }

    public static int getInt(Context mContext, String key) {
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getInt(key, 0);
    }

    /**
     * Returns -1 when the key is absent, which separates "never stored" from a stored 0.
     */
    public static int getColor(Context mContext, String key) {
        return (mContext.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)).getInt(key, -1);
    }
    /**
     * Needs options already filled by a bounds-only decode, because it reads only outHeight and
     * outWidth.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image that fits within both bounds keeps sample size 1, meaning full resolution.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Takes the smaller ratio so neither side drops below its bound. For example,
            // 4000x3000 with bounds 1920x1080 gives round(2.08)=2 and round(2.78)=3, so 2 is used.
            if (heightRatio < widthRatio)
                inSampleSize = heightRatio;
            else
                inSampleSize = widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeFile(File f, int width, int height) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the size fields are filled and no pixels are
            // allocated.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // The new size we want to scale to
            int scale = calculateInSampleSize(o, width, height);
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // Opens a new stream because the first pass has already read the first one.
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        // Returned after any exception or OutOfMemoryError, and the same as a missing file.
        return null;
    }
}
