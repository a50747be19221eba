package jp.co.vellato.android.mangafucamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in Robolectric the way a phone starts it (README.md has the
 * command). It does the host's part only: it finds the MAIN/LAUNCHER activity in the manifest,
 * gives the camera a back and a front camera, binds the billing stand-in, starts the activity,
 * runs the main looper past the splash, starts the screen that the app asks for, and prints the screen that it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The back camera gets id 0 and the front camera id 1, in the order given.
        TestSupport.cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        TestSupport.store();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo main = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        intent.setClassName(main.activityInfo.packageName, main.activityInfo.name);

        Activity activity = Robolectric.buildActivity(
                Class.forName(main.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Expects the launcher screen to hold textView_versionName, as the splash does in
        // ActivitySplashTest.
        System.out.println("Started " + main.activityInfo.name + ": "
                + ((TextView) activity.findViewById(R.id.textView_versionName)).getText());
        // Two seconds covers the splash's delay, which ActivitySplashTest finds to end within 1.5
        // s.
        TestSupport.idle(2000);
        // The host starts each screen that the app asks for.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            TestSupport.idle(2000);
        }
        System.out.println("Reached screen: " + activity.getClass().getName());
    }
}
