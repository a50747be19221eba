/*
 * Helpers that reset process-wide state, fake the device's cameras and the store, and move the
 * paused main looper. Tests call freshInstall first and then store. settle and await mix real
 * sleeps, which let worker threads run, with idle(0), which runs what those threads posted to the
 * main thread.
 */
package jp.co.vellato.android.mangafucamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.vellato.android.mangafucamera.marketbilling.Consts;

/**
 * The host's part for the tests: the device's cameras, the store's billing stand-in, and the
 * app's process-wide state, which Robolectric keeps from one test to the next.
 */
public class TestSupport {

    /** Starts each test as a fresh install. */
    public static void freshInstall() throws Exception {
        // Clears the private static singleton by reflection, so the next getInstance builds a new
        // one; if the field is renamed, this throws NoSuchFieldException.
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowCamera.clearCameraInfo();
        // Drops any default handler that a previous test or ErrorReporter.setup installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Gives the device a camera facing each direction, in camera id order. */
    public static void cameras(int... facings) {
        // The array index is the camera id: cameras(BACK, FRONT) gives the back camera id 0 and
        // the front camera id 1.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Binds the store's billing intent to a new stand-in, as the start does. */
    public static MarketBillingService store() {
        MarketBillingService store = new MarketBillingService();
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
                .setPackage(Consts.MARKET_PACKAGE);
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), store);
        return store;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's worker threads finish and runs what they post to the main thread. */
    public static void settle() throws InterruptedException {
        // About 300 ms of real time in all; work that takes longer, or that posts after the last
        // round, is not waited for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(0);
        }
    }

    /** Settles until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms. The condition is checked before each sleep, and a timeout
        // returns quietly, so callers must assert afterwards.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** The activity that the given one started last, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so a second call gives the one
        // after it, or null.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
