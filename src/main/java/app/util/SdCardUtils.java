/*
 * Storage helpers: isAvailable reports whether shared external storage is mounted writable, and
 * getStorageDir returns a directory that belongs to the app, falling back to internal storage.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 외부 저장소 확인
 */
public class SdCardUtils {

    /**
     * True when the external storage is mounted read/write.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A writable directory of the app (its external files directory, or its internal files
     * directory when there is none), without a trailing '/'.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not usable, so the internal
        // files directory keeps the result non-null.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
