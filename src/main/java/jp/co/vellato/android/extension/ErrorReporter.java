/*
 * Records a crash and offers it back on a later launch. setup installs one handler per process.
 * That handler writes the device model, SDK level and stack trace to a file in the app's files
 * folder, then passes the crash on. bugreport, called from an activity later, reads that file if
 * there is one and shows a dialog. Both of the dialog's buttons delete the file, so each report is
 * offered only once.
 */
package jp.co.vellato.android.extension;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.vellato.android.mangafucamera.R;
import jp.co.vellato.android.uiframework.GuiHelper;

/**
 * Keeps the report of an uncaught crash in the app's files, and offers to mail it at the next
 * start.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String REPORT_FILE = "error_report.txt";

    private final File mReport;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private ErrorReporter(Context context, Thread.UncaughtExceptionHandler previous) {
        // The file name is fixed, so each crash overwrites the last and only the newest report is
        // kept.
        mReport = new File(context.getFilesDir(), REPORT_FILE);
        mPrevious = previous;
    }

    /**
     * Installs the crash handler once per process; a crash is then handed on to the handler that
     * was there before.
     */
    public static void setup(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second call would wrap the installed ErrorReporter in another, and
        // each crash would be written twice.
        if (!(current instanceof ErrorReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(context, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter report = new StringWriter();
        report.append("MODEL: " + Build.MODEL + ", SDK: " + Build.VERSION.SDK_INT + "\n");
        // The stack trace follows the one-line device header; this whole text is what bugreport
        // later mails.
        e.printStackTrace(new PrintWriter(report));
        try {
            // The file is written before the previous handler runs, since the process may end in
            // that call.
            FileOutputStream out = new FileOutputStream(mReport);
            try {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
            // The crash goes on to the previous handler all the same.
        }
        // With no earlier handler, the report is written and nothing more happens here.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, e);
        }
    }

    /**
     * Offers a kept report in a dialog: it is mailed, or dropped. Without a report nothing is
     * shown.
     */
    public static void bugreport(final Activity activity) {
        final File file = new File(activity.getFilesDir(), REPORT_FILE);
        final String report;
        try {
            // A missing file throws here, so with no report the method returns early and shows no
            // dialog.
            report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        final GuiHelper guiHelper = new GuiHelper(activity);
        DialogInterface.OnClickListener send = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted before the mail chooser opens, so the report is not offered
                // again even if the mail is never sent.
                file.delete();
                guiHelper.sendMail(activity.getString(R.string.error_report_mail_to),
                        activity.getString(R.string.error_report_dialog_title), report,
                        activity.getString(R.string.error_report_choose_email_client));
            }
        };
        DialogInterface.OnClickListener drop = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
            }
        };
        // Not cancelable: the dialog stays until one of the two buttons is pressed, and both of
        // them delete the file.
        guiHelper.createAlertDialog(activity.getString(R.string.error_report_dialog_title),
                activity.getString(R.string.error_report_dialog_message), send,
                activity.getString(R.string.error_report_positive_button), drop,
                activity.getString(R.string.error_report_negative_button), false, null).show();
    }
}
