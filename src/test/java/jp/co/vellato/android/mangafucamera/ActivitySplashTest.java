/*
 * Tests where the splash goes after its delay: to the check screen on a fresh install, to the grid
 * once settings are initialized, and nowhere after back.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    @Test
    public void showsVersionThenOpensCheckOnFirstRunAndGridOnceInitialized() {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        assertEquals("Version 1.0",
                ((TextView) splash.findViewById(R.id.textView_versionName)).getText().toString());
        // Moves the main looper's clock on by 1.5 s; the splash's delayed start must fall within
        // that time for the assertion to hold.
        TestSupport.idle(1500);
        assertEquals(".ActivityCheckCamera", TestSupport.nextStarted(splash));
        assertTrue(splash.isFinishing());

        // Marks settings as initialized, so the second splash opens the grid instead of the check
        // screen.
        SettingManager.getInstance(splash).setInitialized(true);
        splash = Robolectric.setupActivity(ActivitySplash.class);
        TestSupport.idle(1500);
        assertEquals(".ActivityGrid", TestSupport.nextStarted(splash));
    }

    @Test
    public void backBeforeTheDelayEndsOpensNothing() {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class)
                .create().start().resume();
        controller.get().onBackPressed();
        // Destroyed before the clock moves, so the delay ends with no live splash and no intent
        // may be queued.
        controller.pause().stop().destroy();
        TestSupport.idle(1500);
        assertNull(TestSupport.nextStarted(controller.get()));
    }
}
