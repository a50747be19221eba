/*
 * Tests ActivityCheckCamera, which probes each camera after its check button is pressed, reports
 * in a dialog which cameras work, and records availability and the camera id in SettingManager.
 * Each test registers camera facings, may restrict their picture sizes, runs the check, and then
 * reads the ending of the dialog message and the stored settings. The dialog's dismiss or buttons
 * lead on to ActivityGrid, a mail report, or finishing. The settings count as initialized only
 * after a successful dismiss.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityCheckCameraTest {
    private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    /** Presses the check button and lets both probes run; returns the notice dialog. */
    private AlertDialog check(ActivityCheckCamera activity) {
        activity.findViewById(R.id.button_startCameraCheck).performClick();
        // Two waits let both probes run before the dialog is read.
        TestSupport.idle(1500);
        TestSupport.idle(1000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Gives a camera only picture sizes that the app can't decode. */
    private static void unusablePictureSizes(int cameraId) {
        // The camera is released after its sizes are changed, so the activity can open it during
        // the check.
        Camera camera = Camera.open(cameraId);
        camera.getParameters().set("picture-size-values", "320x240,1024x768");
        camera.release();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void bothCamerasOkThenDismissOpensGrid() {
        TestSupport.cameras(BACK, FRONT);
        ActivityCheckCamera activity = Robolectric.setupActivity(ActivityCheckCamera.class);
        AlertDialog dialog = check(activity);
        // The message has more text in front, so only its closing sentence is compared.
        assertTrue(message(dialog).endsWith(activity.getString(R.string.dialog_camera_ok)));
        SettingManager settings = SettingManager.getInstance(activity);
        assertTrue(settings.isAvailableBackCamera() && settings.isAvailableFrontCamera());
        // A successful check alone doesn't mark the settings initialized; the dismiss below does
        // that.
        assertFalse(settings.hasInitialized());

        dialog.dismiss();
        TestSupport.idle(0);
        assertTrue(settings.hasInitialized());
        assertEquals(".ActivityGrid", TestSupport.nextStarted(activity));
    }

    @Test
    public void backCameraOnly() {
        TestSupport.cameras(BACK);
        ActivityCheckCamera activity = Robolectric.setupActivity(ActivityCheckCamera.class);
        // A stale front id is stored first, and with only a back camera the check resets it to 0.
        SettingManager.getInstance(activity).setCameraId(1);
        AlertDialog dialog = check(activity);
        assertTrue(message(dialog).endsWith(activity.getString(R.string.dialog_camera_out_only)));
        assertEquals(0, SettingManager.getInstance(activity).getCameraId());
    }

    @Test
    public void frontCameraOnly() {
        TestSupport.cameras(FRONT);
        ActivityCheckCamera activity = Robolectric.setupActivity(ActivityCheckCamera.class);
        AlertDialog dialog = check(activity);
        assertTrue(message(dialog).endsWith(activity.getString(R.string.dialog_camera_in_only)));
        // With only a front camera the check selects id 1.
        assertEquals(1, SettingManager.getInstance(activity).getCameraId());
    }

    @Test
    public void noUsableCameraOffersFinishOrAMailReportOfTheSizes() {
        TestSupport.cameras(BACK, FRONT);
        // Both cameras offer only sizes the app can't use, so neither passes.
        unusablePictureSizes(0);
        unusablePictureSizes(1);
        ActivityCheckCamera activity = Robolectric.setupActivity(ActivityCheckCamera.class);
        AlertDialog dialog = check(activity);
        assertTrue(message(dialog).endsWith(activity.getString(R.string.dialog_camera_both_ng)));

        // The positive button opens a chooser whose inner mail intent lists each camera's sizes as
        // "w*h, " entries.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        Intent mail = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("backcamera(picture):320*240, 1024*768, "));
        assertTrue(report, report.contains("frontcamera(preview):"));
        // The activity finishes without marking the settings initialized.
        assertTrue(activity.isFinishing());
        assertFalse(SettingManager.getInstance(activity).hasInitialized());
    }

    @Test
    public void finishEndsTheCheckWhenThereIsNoCamera() {
        // No camera is registered, so both probes fail.
        ActivityCheckCamera activity = Robolectric.setupActivity(ActivityCheckCamera.class);
        AlertDialog dialog = check(activity);
        assertTrue(message(dialog).endsWith(activity.getString(R.string.dialog_camera_both_ng)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(0);
        assertTrue(activity.isFinishing());
    }
}
