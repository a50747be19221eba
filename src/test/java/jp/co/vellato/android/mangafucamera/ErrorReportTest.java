/*
 * Tests the crash report offer. setUp installs a recording default handler, calls
 * ErrorReporter.setup and then crashes a thread; each test then opens a screen and answers the
 * report dialog that follows. The order matters: the recording handler must be in place before
 * setup, and the crash must finish before any screen starts, or there is no kept report to offer.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.extension.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * Crashes that reach the handler set in setUp; JUnit builds a new test object, and so a new
     * empty list, for each test.
     */
    private final List<Throwable> mHandedOn = new ArrayList<Throwable>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        TestSupport.store();
        // Set before ErrorReporter.setup, so it is the handler in place when setup runs; the first
        // test expects the crash to be passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                mHandedOn.add(e);
            }
        });
        ErrorReporter.setup(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash for the report");
            }
        });
        crashing.start();
        // join waits until the crash has been handled, so the report is kept before the test opens
        // a screen.
        crashing.join();
    }

    private static AlertDialog offered(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_report_dialog_title), shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void keptCrashIsOfferedAndMailed() {
        assertEquals("crash for the report", mHandedOn.get(0).getMessage());
        ActivityCheckCamera check = Robolectric.setupActivity(ActivityCheckCamera.class);
        AlertDialog dialog = offered(check);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        // The started intent wraps the mail in its EXTRA_INTENT extra, the way a chooser does.
        Intent mail = shadowOf(check).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(check.getString(R.string.error_report_mail_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: crash for the report"));

        Robolectric.setupActivity(ActivityGrid.class);
        // assertSame: the latest dialog is still the one already answered, so the next screen
        // offered no report.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void droppedReportIsNotOfferedAgain() {
        ActivityGrid grid = Robolectric.setupActivity(ActivityGrid.class);
        AlertDialog dialog = offered(grid);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(0);
        assertEquals(null, shadowOf(grid).getNextStartedActivity());

        Robolectric.setupActivity(ActivityCheckCamera.class);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
