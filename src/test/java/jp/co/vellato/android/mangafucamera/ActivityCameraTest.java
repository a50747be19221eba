/*
 * Drives ActivityCamera under Robolectric with a shadowed camera whose shutter delivers a
 * synthetic JPEG, and checks the preview size and layout, the frame overlay, shooting, the saved
 * temp.jpg, camera switching and the failure dialog. start() fills the camera table and
 * SettingManager before the activity is set up. showPreview() fires the preview's surface
 * callbacks by hand. Clicking the overlay only begins autofocus; PhotoCamera.focus() completes it,
 * and takePicture then delivers the JPEG that is saved before ActivityPostView is launched.
 * PhotoCamera's fields are static and shared by all tests, which is why setUp resets sWidth.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jp.co.vellato.android.extension.FileEx;

/**
 * The qualifiers give 360dp x 640dp at xhdpi (scale 2), which is a 720x1280 pixel screen, the size
 * the preview checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityCameraTest.PhotoCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityCameraTest {
    /**
     * The scene index is passed as the "scene_index" extra and also selects the row of
     * Config.SCENE_RID whose frame should appear.
     */
    private static final int SCENE = 6;

    /** The device: its shutter hands the app a real 4:3 JPEG, 640 wide unless set, left half red. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Holds the camera that last asked for autofocus so focus() can complete it later. It is
         * null until a shot has been started.
         */
        static Camera sFocusing;
        /**
         * Width of the synthetic photo; its height is always three quarters of this.
         */
        static int sWidth;
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // super stores the callback in the shadow, which is where invokeAutoFocusCallback
            // finds it.
            super.autoFocus(callback);
            sFocusing = mCamera;
        }

        /** The camera finds its focus. */
        static void focus() {
            shadowOf(sFocusing).invokeAutoFocusCallback(true, sFocusing);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Example: sWidth 640 gives a 640x480 photo, and 2048 gives 2048x1536.
            Bitmap photo = Bitmap.createBitmap(sWidth, sWidth * 3 / 4, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            Canvas canvas = new Canvas(photo);
            // The clip is sWidth/2 wide, so only the left half turns red. Its height of sWidth
            // already exceeds the photo height, so every row is covered.
            canvas.clipRect(0, 0, sWidth / 2, sWidth);
            canvas.drawColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 100 keeps the red and blue halves close to pure, so the "> 200" channel
            // checks still hold after compression.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The shutter callback fires first, then the JPEG callback with the bytes and a null
            // camera; the raw callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        // sWidth is static and one test raises it to 2048, so it is put back to 640 before every
        // test.
        PhotoCamera.sWidth = 640;
    }

    private ActivityController<ActivityCamera> start(boolean back, boolean front, int cameraId) {
        // Both facings are always registered. The back and front arguments only set what the
        // settings report as available.
        TestSupport.cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class,
                new Intent().putExtra("scene_index", SCENE));
        // The settings are written before setup(), so the activity starts with this availability
        // and camera id.
        SettingManager settings = SettingManager.getInstance(controller.get());
        settings.setAvailableBackCamera(back);
        settings.setAvailableFrontCamera(front);
        settings.setCameraId(cameraId);
        controller.setup();
        return controller;
    }

    private static SurfaceView preview(ActivityCamera activity) {
        // The preview SurfaceView is the first child of cameraContainer.
        return (SurfaceView) ((ViewGroup) activity.findViewById(R.id.cameraContainer)).getChildAt(0);
    }

    /** Plays the display: the preview's surface is made and sized as the view is laid out. */
    private static SurfaceView showPreview(ActivityCamera activity) {
        TestSupport.idle(0);
        SurfaceView preview = preview(activity);
        // Robolectric creates no real surface, so the first registered holder callback is called
        // by hand: first surfaceCreated, then surfaceChanged with the view's laid-out size.
        shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(preview.getHolder());
        shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceChanged(preview.getHolder(), 0,
                preview.getWidth(), preview.getHeight());
        TestSupport.idle(100);
        return preview;
    }

    private static Bitmap picture(ActivityCamera activity) {
        // Reads the temp.jpg that the activity saves in the default storage path. decodeFile
        // returns null if the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(
                new File(FileEx.getDefaultStoragePath(activity, false), "temp.jpg").getPath());
    }

    private static ImageView overlay(ActivityCamera activity) {
        // The frame overlay is the first child of contentsContainer; it is null if the activity
        // never added it.
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.contentsContainer)).getChildAt(0);
    }

    @Test
    public void tappingTheFrameShootsAPortraitPictureAndOpensThePostView() {
        ActivityCamera activity = start(true, true, 0).get();
        // The back camera's preview is larger than the 720x1280 screen.
        Camera camera = ReflectionHelpers.getField(preview(activity), "mCamera");
        camera.getParameters().set("preview-size-values", "1280x960,640x480");
        SurfaceView preview = showPreview(activity);
        // Of the offered sizes 1280x960 and 640x480, the larger one is chosen.
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        ImageView frame = overlay(activity);
        assertEquals(jp.co.vellato.android.mangafucamera.Config.SCENE_RID[SCENE][1],
                shadowOf(frame.getDrawable()).getCreatedFromResId());
        // The frame lies exactly over the preview, which is 3:4 and as wide as the screen.
        assertEquals(720, preview.getWidth());
        // The preview is as wide as the screen at 3:4: 720 * 4 / 3 = 960.
        assertEquals(960, preview.getHeight());
        assertEquals(0, preview.getLeft());
        assertEquals(preview.getWidth(), frame.getLayoutParams().width);
        assertEquals(preview.getHeight(), frame.getLayoutParams().height);
        assertEquals(0, frame.getLeft());

        // Clicking the frame only starts focusing. A back press in this state doesn't finish the
        // activity, and the shot happens when focus() completes.
        frame.performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        PhotoCamera.focus();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPostView.class.getName(), next.getComponent().getClassName());
        assertEquals(SCENE, next.getIntExtra("scene_index", -1));
        Bitmap picture = picture(activity);
        // The 640x480 photo is turned a quarter turn and comes out as 480x640.
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        // The back camera's picture is turned clockwise: the photo's left half is now on top.
        assertTrue(Color.red(picture.getPixel(240, 100)) > 200);
        assertTrue(Color.blue(picture.getPixel(240, 540)) > 200);
        // Once the shot is done, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureOfAnotherWidthIsScaledToThePage() {
        // A 2048x1536 photo must still end up as the same 480x640 page.
        PhotoCamera.sWidth = 2048;
        ActivityCamera activity = start(true, false, 0).get();
        showPreview(activity);
        overlay(activity).performClick();
        PhotoCamera.focus();
        assertEquals(".ActivityPostView", TestSupport.nextStarted(activity));
        Bitmap picture = picture(activity);
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(240, 100)) > 200);
    }

    @Test
    public void directionButtonSwapsCamerasWhenBothWork() {
        ActivityCamera activity = start(true, true, 0).get();
        showPreview(activity);
        ImageView button = (ImageView) activity.findViewById(R.id.buttonDirection);
        assertEquals(R.drawable.tool_icon_direction_back, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // The choice is saved as camera id 1 and that camera is opened.
        assertEquals(1, SettingManager.getInstance(activity).getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The newly opened camera needs the surface callbacks again before the icon and preview
        // update.
        showPreview(activity);
        assertEquals(R.drawable.tool_icon_direction_front, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The front camera's picture is turned the other way: the photo's left half is below.
        overlay(activity).performClick();
        PhotoCamera.focus();
        // The front camera turns the other way, so red is found low in the picture at y 540.
        assertTrue(Color.red(picture(activity).getPixel(240, 540)) > 200);
    }

    @Test
    public void directionButtonIsGoneWithOneCamera() {
        ActivityCamera activity = start(true, false, 0).get();
        showPreview(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonDirection).getVisibility());
    }

    @Test
    public void aCameraThatFailsGivesTheErrorDialog() {
        // With no cameras registered the preview can't start.
        ShadowCamera.clearCameraInfo();
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class,
                new Intent().putExtra("scene_index", SCENE)).setup();
        showPreview(controller.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("failed to start preview", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Dismissing the error finishes the activity, and the frame overlay was never added.
        TestSupport.idle(0);
        assertTrue(controller.get().isFinishing());
        assertNull(overlay(controller.get()));
    }
}
