/*
 * Rotates bitmaps into new copies.
 */
package jp.co.vellato.android.extension.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapEx {

    /**
     * Returns a new bitmap turned clockwise by degrees; src is left as it was.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, so angles that aren't a multiple of 90 come out smoothed; the result's
        // size is the rotated bounds.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
