/*
 * Picks the folder for the app's working pictures and writes bitmaps there as JPEG files.
 */
package jp.co.vellato.android.extension;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the app's working pictures.
 */
public class FileEx {

    /**
     * Returns the folder of the app's working files. The external one can be read by the apps
     * that a picture is shared with; the internal one is private to the app.
     */
    public static String getDefaultStoragePath(Context context, boolean internal) {
        File dir = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        // The result of mkdirs is not checked; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void writeBitmapAsJpeg(Bitmap bitmap, String path, int quality)
            throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // compress returns false when the bitmap can't be encoded, and that becomes an
            // IOException so callers handle one kind of failure; quality runs from 0 to 100.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("failed to encode " + path);
            }
        } finally {
            // The stream is closed on every path; a failed encode can leave a partial file at
            // path.
            out.close();
        }
    }
}
