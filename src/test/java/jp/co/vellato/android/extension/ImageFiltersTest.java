/*
 * Checks the static bitmap filters of BitmapEffector and the camera wrapper CameraSupport22 under
 * Robolectric, comparing single output pixels or histogram shares with expected values. Most
 * filter checks call speck() again, so each one starts from a new bitmap and no assertion depends
 * on what an earlier filter did to its input. The camera test registers fake camera infos with
 * ShadowCamera one at a time and reads the counts and the front-camera state after each
 * registration.
 */
package jp.co.vellato.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import jp.co.vellato.android.extension.graphics.BitmapEffector;
import jp.co.vellato.android.extension.hardware.CameraSupport22;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /** A 5x5 gray square with one dark pixel in the middle. */
    private static Bitmap speck() {
        // ARGB_8888 keeps exact 8-bit channels, so the 200 and 10 grays come back unchanged for
        // exact comparisons.
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 200, 200));
        // The speck sits at the centre, so every border pixel is two steps away from it and
        // filters can be checked both on the edge and on flat gray.
        bitmap.setPixel(2, 2, Color.rgb(10, 10, 10));
        return bitmap;
    }

    @Test
    public void eachFilterReturnsItsFilteredBitmap() {
        // The lone dark pixel is expected to take on the surrounding gray.
        assertEquals(Color.rgb(200, 200, 200), BitmapEffector.noiseFilterBitmap(speck()).getPixel(2, 2));
        // With threshold 60 the speck is marked red, and the far corner keeps its original gray.
        Bitmap edges = BitmapEffector.edgeBitmap(speck(), 60, false);
        assertEquals(Color.RED, edges.getPixel(2, 2));
        assertEquals(Color.rgb(200, 200, 200), edges.getPixel(0, 0));
        // With true the result is a layer: the speck's neighbours are red and the rest is 0, which
        // is fully transparent.
        Bitmap edgeLayer = BitmapEffector.edgeBitmap2(speck(), 60, true);
        assertEquals(Color.RED, edgeLayer.getPixel(1, 1));
        assertEquals(0, edgeLayer.getPixel(4, 4));
        assertEquals(Color.RED, BitmapEffector.edgeDetectionEmbos(speck(), 100).getPixel(2, 2));
        assertEquals(Color.RED, BitmapEffector.edgeDetectionEmbos2(speck(), 100).getPixel(2, 1));
        // A uniform image has no edges, so the checked pixel stays transparent.
        Bitmap flat = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.GRAY);
        assertEquals(0, BitmapEffector.edgeDetectionEmbos2(flat, 100).getPixel(1, 1));

        // Adding 100 to gray 200 would give 300 per channel, so the expected value is clamped at
        // 255.
        assertEquals(Color.rgb(255, 255, 255), BitmapEffector.adjustBrightness(speck(), 100).getPixel(0, 0));
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.setPixel(0, 0, Color.rgb(200, 100, 100));
        // Worked case: from (200, 100, 100), red rises by 20 and green and blue each fall by 10,
        // which spreads the channels apart.
        assertEquals(Color.rgb(220, 90, 90), BitmapEffector.adjustColourfulness(red, 100).getPixel(0, 0));
        assertEquals(Color.rgb(178, 178, 178), BitmapEffector.shadeBitmap(speck()).getPixel(1, 1));
        assertEquals(Color.rgb(200, 200, 200), BitmapEffector.sharpnessBitmap(speck(), false).getPixel(0, 4));
        // Sharpening drives the dark speck all the way to black, while without sharpening the
        // corner stays at 200.
        assertEquals(Color.rgb(0, 0, 0), BitmapEffector.sharpnessBitmap(speck(), true).getPixel(2, 2));

        // Gray 200 maps to white and gray 10 maps to black.
        assertEquals(Color.WHITE, BitmapEffector.effectBinarization(speck()).getPixel(0, 0));
        assertEquals(Color.BLACK, BitmapEffector.effectBinarization(speck()).getPixel(2, 2));
        // The same gray 200 lands on a different level for each quantisation count.
        assertEquals(Color.rgb(188, 188, 188), BitmapEffector.getGrayScale16(speck()).getPixel(0, 0));
        assertEquals(Color.rgb(218, 218, 218), BitmapEffector.getGrayScale8(speck()).getPixel(0, 0));
        assertEquals(Color.rgb(255, 255, 255), BitmapEffector.getGrayScale4(speck()).getPixel(0, 0));
        assertEquals(Color.rgb(205, 205, 205), BitmapEffector.getGrayScale6(speck()).getPixel(0, 0));
        // Each entry is the share of pixels in one band. With 16 bands of width 16, gray 10 falls
        // in band 0 (1 of 25 pixels) and gray 200 falls in band 12, which covers 192..207 (24 of
        // 25).
        float[] bands = BitmapEffector.analyzeGrayScale16(speck());
        assertEquals(1 / 25f, bands[0], 1e-6);
        assertEquals(24 / 25f, bands[12], 1e-6);
        // With 8 bands of width 32, gray 200 falls in band 6 (192..223).
        assertEquals(24 / 25f, BitmapEffector.analyzeGrayScale8(speck())[6], 1e-6);
        // A null bitmap yields null instead of an exception.
        assertNull(BitmapEffector.analyzeGrayScale8(null));
    }

    @Test
    public void colorModesFilterInPlace() {
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // copy(..., true) gives a new mutable bitmap, which leaves white unchanged for the sepia
        // check that follows.
        assertEquals(Color.rgb(0, 0, 0), BitmapEffector.effectBitmap(white.copy(Bitmap.Config.ARGB_8888, true),
                BitmapEffector.COLOR_MODE_REVERSE).getPixel(0, 0));
        Bitmap gray = BitmapEffector.getGrayscale_ColorMatrixColorFilter(speck());
        // The grayscale matrix makes the red and blue channels equal.
        assertEquals(Color.red(gray.getPixel(0, 0)), Color.blue(gray.getPixel(0, 0)));
        // Sepia keeps 90% of red, 70% of green and 40% of blue: black stays black.
        Bitmap sepia = BitmapEffector.effectBitmap(white.copy(Bitmap.Config.ARGB_8888, true),
                BitmapEffector.COLOR_MODE_SEPIA);
        // On white the expected values are 0.9*255 = 229.5, 0.7*255 = 178.5 and 0.4*255 = 102, and
        // the delta of 1 absorbs rounding.
        assertEquals(230, Color.red(sepia.getPixel(0, 0)), 1);
        assertEquals(179, Color.green(sepia.getPixel(0, 0)), 1);
        assertEquals(102, Color.blue(sepia.getPixel(0, 0)), 1);
        Bitmap black = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // Sepia only scales the channels, so 0 stays 0. The bitmap is passed without a copy
        // because nothing reads it again.
        assertEquals(Color.BLACK, BitmapEffector.effectBitmap(black, BitmapEffector.COLOR_MODE_SEPIA).getPixel(0, 0));
    }

    @Test
    public void cameraSupportCountsAndOpensCameras() {
        // The test starts from an empty camera table, so the counts below depend only on what is
        // added here.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so camera 0 is a back
        // camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraSupport22 support = CameraSupport22.getInstance();
        assertEquals(1, support.getNumberOfCameras());
        assertFalse(CameraSupport22.isFrontCameraEnable());
        // Adding camera 1 after getInstance() still changes the results, so the count and front
        // detection are read when called and not cached.
        ShadowCamera.addCameraInfo(1, front);
        assertEquals(2, support.getNumberOfCameras());
        assertTrue(CameraSupport22.isFrontCameraEnable());
        // Info for camera 1 is filled in, its facing is mapped to CAMERA_FRONT, and then the same
        // id is opened.
        CameraSupport22.CameraInfo22 info = support.createCameraInfo22();
        assertTrue(support.getCameraInfo(1, info));
        assertEquals(CameraSupport22.CAMERA_FRONT, support.getDirectionOfCameraInfo(info));
        assertNotNull(support.openWithCameraID(1));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
