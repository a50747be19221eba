/*
 * Wraps one activity for building dialogs, showing toasts and starting intents for mail, sharing
 * and the gallery. Every method uses the activity passed at construction, both as the context for
 * dialogs and to start other apps. The create methods return their dialogs unshown, so the caller
 * shows them while that activity lives.
 */
package jp.co.vellato.android.uiframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

/**
 * Dialogs, toasts and intents of one activity. It is built in field initializers, before
 * onCreate, so the constructor only keeps the activity.
 */
public class GuiHelper {
    private Activity mActivity;

    public GuiHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the screen on while the window shows, or lets it sleep again.
     */
    public void setBackLightAlwaysOn(boolean on) {
        // FLAG_KEEP_SCREEN_ON applies only while this window is visible; clearing it gives the
        // screen timeout back to the system.
        if (on) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void raiseToast(String message) {
        // Toast needs a thread with a Looper, normally the main one.
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with one OK button; the listener runs however it is closed.
     */
    public AlertDialog createSimpleAlertDialogWithCallback(String title, String message,
            DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, null).create();
        // A dismiss listener rather than a click listener, so OK, back and a touch outside all
        // reach onDismiss.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public AlertDialog createAlertDialog(String title, String message,
            DialogInterface.OnClickListener positive, String positiveLabel,
            DialogInterface.OnClickListener negative, String negativeLabel, boolean cancelable,
            DialogInterface.OnCancelListener onCancel) {
        // When cancelable is false, back can't close the dialog and onCancel never runs; only the
        // two buttons close it.
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveLabel, positive)
                .setNegativeButton(negativeLabel, negative).setCancelable(cancelable)
                .setOnCancelListener(onCancel).create();
    }

    /**
     * A spinner without a title. It may be dismissed from any thread; the listener runs on the
     * activity's thread.
     */
    public Dialog createCustomProgressDialog(DialogInterface.OnDismissListener onDismiss,
            boolean cancelable) {
        Dialog dialog = new Dialog(mActivity);
        // requestWindowFeature must come before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(mActivity));
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    /**
     * The app's info dialog; every argument is a resource id. Its mail button opens an e-mail
     * chooser addressed to mailAddress.
     */
    public AlertDialog createInfoDialog(int icon, int title, int message, int mailToLabel,
            final int mailAddress, final int mailSubject, final int chooserTitle) {
        // The mail button resolves its string ids only when it is pressed, and it sends an empty
        // body.
        return new AlertDialog.Builder(mActivity).setIcon(icon).setTitle(title)
                .setMessage(message)
                .setPositiveButton(mailToLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMail(mActivity.getString(mailAddress),
                                mActivity.getString(mailSubject), "",
                                mActivity.getString(chooserTitle));
                    }
                }).setNegativeButton(android.R.string.ok, null).create();
    }

    /**
     * Opens an e-mail chooser for a message to one address.
     */
    public void sendMail(String to, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses, even for a single one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The type message/rfc822 narrows the chooser mostly to mail apps.
        intent.setType("message/rfc822");
        mActivity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Opens the pictures in a gallery app of the user's choice. Returns false when no app
     * answers.
     */
    public boolean callGallery2(int chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Without this check, startActivity would throw ActivityNotFoundException when no app
        // handles the intent.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return false;
        }
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(chooserTitle)));
        return true;
    }

    public void postShareIntent(String mimeType, int subject, int text, File file,
            int chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(subject));
        intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(text));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(chooserTitle)));
    }

    /**
     * Registers a saved picture with the media store, so that galleries list it.
     */
    public void addImageToGallery(String path) {
        // The scan runs in the background; with a null callback the caller isn't told when it
        // finishes, and the mime type is always image/jpeg.
        MediaScannerConnection.scanFile(mActivity, new String[] {path},
                new String[] {"image/jpeg"}, null);
    }
}
