/*
 * Creates the four tables on the first open at version 1. onUpgrade is empty, so raising the
 * version in the constructor leaves existing tables unchanged. rawQuery and execSql go through
 * open(), which shares one static handle with every other helper instance.
 */
package lorbeza.instasaver.downloader.helperclasses.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: saved file paths (PATH), the post history (POSTES), the video download
 * list (Download) and the promoted apps (SHARE_TARGET). rawQuery and execSql (re)open the database
 * and leave it in the static database field, which DownloadHelper closes after its reads and
 * writes through directly.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so every DatabaseHelper instance and DownloadHelper see the same handle; it stays
     * null until the first rawQuery or execSql.
     */
    public static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "InstaSaver.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PATH(path TEXT, permission TEXT)");
        db.execSQL("CREATE TABLE POSTES(id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, caption TEXT, display_src TEXT, profile_pic TEXT, video_url TEXT, post_url TEXT)");
        // Every Download column is TEXT, so numeric values such as progress and length are stored
        // as strings.
        db.execSQL("CREATE TABLE Download(FileName TEXT, FileUrl TEXT, FileLength TEXT, Progress TEXT, DownloadId TEXT, Speed TEXT, DownloadPerSize TEXT, Status TEXT)");
        db.execSQL("CREATE TABLE SHARE_TARGET(appName TEXT, packageName TEXT, className TEXT, iconPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql) {
        // The caller owns the returned cursor and must close it; closing the shared database makes
        // it unusable.
        return open().rawQuery(sql, null);
    }

    // A statement that SQLite refuses is printed and passed over, as the app's database code does
    public void execSql(String sql) {
        try {
            open().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Every helper shares the one handle while it is open, and reopens it once it was closed
    private SQLiteDatabase open() {
        // isOpen catches a handle closed elsewhere, for example by DownloadHelper or by the tests'
        // teardown, and a fresh one replaces it.
        if (database == null || !database.isOpen())
            database = getWritableDatabase();
        return database;
    }
}
