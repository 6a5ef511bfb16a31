/*
 * Builds two-button dialogs from one layout through one private showDialog, varying only the
 * title, the text, the confirm label and what confirming does. Delete confirmation passes the
 * caller's callback through, and both folder-lock dialogs confirm by opening the lock app's store
 * page. isPackageInstalled is the check callers make before choosing between the install dialog
 * and launching the lock app.
 */
package lorbeza.instasaver.downloader.helperclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import lorbeza.instasaver.downloader.R;

/**
 * The dialogs shared by the saved-media screens, built on the confirm_delete layout like the
 * screens' own dialogs. Hiding goes through the folder-lock app calculator.folder.lock.
 */
public class DialogUtils {
    /**
     * The lock app's package, used in both store links.
     */
    private static final String FOLDER_LOCK_PACKAGE = "calculator.folder.lock";

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Any installed version counts: getPackageInfo with flags 0 only has to find the package, and
     * NameNotFoundException means it is absent.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * CANCEL does nothing further; the callback runs only when the confirm button is pressed.
     */
    public static void showDeleteConfirmation(Activity activity, ConfirmCallback callback) {
        showDialog(activity, "DELETE", "Are you sure you want to delete the selected item(s)?", "DELETE", callback);
    }

    public static void showLockAppInstallDialog(final Activity activity) {
        showDialog(activity, "FOLDER LOCK", "Hiding needs the Folder Lock app. Install it now?", "INSTALL", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                openFolderLockStore(activity);
            }
        });
    }

    /**
     * The lock app is installed (callers check first) but did not take the lock request, so the
     * dialog offers its store page to update it.
     */
    public static void showLockAppLaunchError(final Activity activity) {
        showDialog(activity, "FOLDER LOCK", "Folder Lock could not be opened. Update it to hide your files.", "UPDATE", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                openFolderLockStore(activity);
            }
        });
    }

    // The market: page first and, when nothing handles market:, the http store page
    private static void openFolderLockStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + FOLDER_LOCK_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + FOLDER_LOCK_PACKAGE)));
        }
    }

    // rlDelete (labelled okLabel) dismisses and confirms; rlCancel only dismisses
    private static void showDialog(Activity activity, String title, String text, String okLabel, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.confirm_delete, null);
        TextView titleText = (TextView) view.findViewById(R.id.textView1);
        // Both texts use the typeface DownloadHelper loads, while the confirm and cancel labels
        // keep the layout's own.
        titleText.setTypeface(DownloadHelper.loadTypeface(activity));
        titleText.setText(title);
        TextView dialogText = (TextView) view.findViewById(R.id.tv_dialogText);
        dialogText.setTypeface(DownloadHelper.loadTypeface(activity));
        dialogText.setText(text);
        ((TextView) view.findViewById(R.id.tvDelete)).setText(okLabel);
        ((TextView) view.findViewById(R.id.tvCancel)).setText("CANCEL");
        dialog.setContentView(view);
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog or activity starts with this one already gone.
        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
