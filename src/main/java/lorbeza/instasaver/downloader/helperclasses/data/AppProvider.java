/*
 * Writes and reads the SHARE_TARGET table through its own DatabaseHelper on the app's single
 * database file. A call to clearShareTargets followed by one addShareTarget per app replaces the
 * stored set. getShareTargets reads every row back into ShareTarget objects.
 */
package lorbeza.instasaver.downloader.helperclasses.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import lorbeza.instasaver.downloader.entity.ShareTarget;

import java.util.ArrayList;

/**
 * Keeps the promoted apps that MainActivity.deliverResults receives, in the SHARE_TARGET table, so
 * DownloadHelper.loadPosts can show them among the history rows on the next start. The columns hold
 * the fields (className: imageUrl, packageName: link); getShareTargets passes them back through
 * ShareTarget's constructor in the order that gives each field its stored value again.
 */
public class AppProvider {
    private DatabaseHelper databaseHelper;

    public AppProvider(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void clearShareTargets() {
        // A null where-clause deletes every row; without this clear, old targets would remain next
        // to newly added ones.
        databaseHelper.getWritableDatabase().delete("SHARE_TARGET", null, null);
    }

    /**
     * There is no uniqueness check: adding the same app twice stores two rows, and getShareTargets
     * returns both.
     */
    public void addShareTarget(String appName, String link, String imageUrl, String iconPath) {
        ContentValues values = new ContentValues();
        values.put("appName", appName);
        values.put("packageName", link);
        values.put("className", imageUrl);
        values.put("iconPath", iconPath);
        databaseHelper.getWritableDatabase().insert("SHARE_TARGET", null, values);
    }

    /**
     * Returns the stored targets as they are: the app's own package was already left out by
     * AppPromoTask before delivery, so nothing is filtered here.
     */
    public ArrayList<ShareTarget> getShareTargets(PackageManager packageManager) {
        ArrayList<ShareTarget> targets = new ArrayList<>();
        // Reads with the writable handle and no selection, so every row comes back; the cursor is
        // closed before returning.
        Cursor cursor = databaseHelper.getWritableDatabase().query("SHARE_TARGET", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // ShareTarget(appName, iconPath, imageUrl, link): the className column holds the
            // image URL and the packageName column the store link.
            targets.add(new ShareTarget(cursor.getString(cursor.getColumnIndex("appName")),
                    cursor.getString(cursor.getColumnIndex("iconPath")),
                    cursor.getString(cursor.getColumnIndex("className")),
                    cursor.getString(cursor.getColumnIndex("packageName"))));
        }
        cursor.close();
        return targets;
    }
}
