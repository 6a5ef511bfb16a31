/*
 * Static helper behind downloads and saved posts: it keeps shared in-memory lists of posts and
 * download records, stores posts, downloads and storage paths in SQLite through DatabaseHelper,
 * keeps flags and the save location in SharedPreferences, and turns content URIs into file paths.
 * Posts go in through insertPost and come back through loadPosts, which rebuilds the static posts
 * list that isNewPostUrl and isNewPostSrc search. Storage paths are written, deleted and read with
 * one Base64-of-UTF-8 encoding, so those three methods must change together. loadStoragePaths and
 * loadPosts close the static DatabaseHelper.database handle; updateDownload reopens it.
 */
package lorbeza.instasaver.downloader.helperclasses;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.entity.ShareTarget;
import lorbeza.instasaver.downloader.entity.StoragePreference;
import lorbeza.instasaver.downloader.helperclasses.data.AppProvider;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadHelper {
    public static int screenHeight;
    /**
     * Rebuilt from the POSTES table by loadPosts, which also interleaves share-target slots;
     * isNewPostSrc and isNewPostUrl search it, and it is static state shared by all callers.
     */
    public static ArrayList<Post> posts = new ArrayList<>();

    /**
     * prefs and prefsEditor are reassigned by each setter and by getCurrentLocation to whichever
     * preference file that call uses, so they carry nothing between calls.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    public static int screenWidth;
    public static String START_SERVICE_ACTION = "Start.Download.Service";
    /**
     * Two decimal places, so 1.5 formats as "1.50"; only formatSizes uses it.
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00");
    public static ArrayList<DownloadRecord> downloads = new ArrayList<>();
    public static String STOP_SERVICE_ACTION = "Stop.Download.Service";

    /**
     * Creates a new Typeface from the asset font on every call; createFromAsset throws when the
     * asset is missing.
     */
    public static Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "tf.ttf");
    }

    /**
     * Linear scan with equals, so it answers true as soon as any record in downloads has exactly
     * this URL, with no normalising of case or query text.
     */
    public static Boolean isDownloadingUrl(String fileUrl) {
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getFileUrl().equals(fileUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the last name component of each stored path with fileName, not the full path.
     * Loading the paths closes the shared database handle.
     */
    public static Boolean isFileSaved(String fileName, DatabaseHelper databaseHelper) {
        ArrayList<StoragePreference> storagePaths = loadStoragePaths(databaseHelper);

        if (storagePaths.size() != 0) {
            for (int i = 0; i < storagePaths.size(); i++) {
                // For rows saved with permission true the path is URI-decoded before its last
                // component is taken, so a stored "a/my%20clip.mp4" matches "my clip.mp4"; other
                // rows are compared undecoded.
                if (storagePaths.get(i).getPermission()) {
                    if (new File(Uri.decode(storagePaths.get(i).getPath())).getName().equals(fileName))
                        return true;
                } else {
                    File file = new File(storagePaths.get(i).getPath());
                    if (file.getName().equals(fileName))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Divides bytes by 1048576 (2^20) to get mebibytes: 1572864 of 10485760 bytes gives
     * "1.50M/10.00M". Both sizes are ints, so lengths past about 2 GB cannot be passed in.
     */
    public static String formatSizes(int downloadedBytes, int totalBytes) {
        float downloadedMb = (float) downloadedBytes / 1048576.0f;
        float totalMb = (float) totalBytes / 1048576.0f;
        return SIZE_FORMAT.format(downloadedMb) + "M/" + SIZE_FORMAT.format(totalMb) + "M";
    }

    /**
     * Resolves a URI to a file system path, or null when no branch matches. Document URIs from the
     * storage framework are split by authority; other content URIs are looked up in their _data
     * column, and file URIs return their path.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        String type;
        String docId;
        String[] split;

        if (currentapiVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
            if (isExternalStorageDocument(contentUri)) {
                docId = DocumentsContract.getDocumentId(contentUri);
                // Document ids look like "primary:DCIM/a.jpg": the part before the colon is the
                // volume, and only the primary volume is mapped, here to the external storage
                // directory plus "/DCIM/a.jpg"; other volumes fall through to null.
                split = docId.split(":");
                type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(contentUri)) {
                String docid = DocumentsContract.getDocumentId(contentUri);
                // The download document id is parsed as a number and appended as a row id to the
                // public downloads URI, whose _data column is then read.
                Uri pathUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docid));
                return queryDataColumn(context, pathUri, null, null);

            } else if (isMediaDocument(contentUri)) {
                docId = DocumentsContract.getDocumentId(contentUri);
                // Media ids look like "image:42": the prefix picks the images, video or audio
                // collection and the number after the colon is matched against _id. Any other
                // prefix leaves collectionUri null.
                split = docId.split(":");
                type = split[0];
                Uri collectionUri = null;
                if ("image".equals(type)) {
                    collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    collectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };
                return queryDataColumn(context, collectionUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // For the photos-app authority the last path segment is returned as is, without a
            // query; any other content URI is looked up in its _data column.
            return isGooglePhotosUri(contentUri) ? contentUri.getLastPathSegment() : queryDataColumn(context, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * Reads the _data column of the first matching row, or returns null when the query yields no
     * cursor or no rows; the finally block closes the cursor on every path, including the early
     * return.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException when the result has no _data column, and this
                // method does not catch it.
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Paths are stored as Base64 of UTF-8 text, and rows that fail to decode are skipped without
     * notice. Closes the shared static database handle before returning, so it is synchronized
     * with deleteStoragePath: the two My Downloads tabs load and drop stale rows at the same time.
     */
    public static synchronized ArrayList<StoragePreference> loadStoragePaths(DatabaseHelper databaseHelper) {
        ArrayList<StoragePreference> arrayList = new ArrayList<>();
        Cursor cursor = databaseHelper.rawQuery("SELECT * FROM PATH");

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        StoragePreference storagePath = new StoragePreference();
                        byte[] path = Base64.decode(cursor.getString(cursor.getColumnIndex("path")), Base64.DEFAULT);
                        storagePath.setPath(new String(path, "UTF-8"));
                        // Boolean.valueOf gives true only for the text "true" in any case;
                        // anything else, null included, becomes false.
                        storagePath.setPermission(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("permission"))));
                        arrayList.add(storagePath);

                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        DatabaseHelper.database.close();
        return arrayList;
    }

    /**
     * Builds one INSERT with every value in quotes, numbers included, and string values passed
     * through escapeSql, so a null string is stored as the text "null". Each call makes a new
     * DatabaseHelper, and the DownloadId written here is what updateDownload later matches.
     */
    public static void insertDownload(Context context, DownloadRecord record) {
        String query = "INSERT INTO Download(FileName,FileUrl,FileLength,Progress,DownloadId,Speed,DownloadPerSize,Status) values ('" +
                escapeSql(record.getFileName()) + "','" +
                escapeSql(record.getFileUrl()) + "','" +
                record.getTotalSize() + "','" +
                record.getProgress() + "','" +
                record.getId() + "','" +
                escapeSql(record.getSpeed()) + "','" +
                escapeSql(record.getSizeProgress()) + "','" +
                record.getState() + "')";

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.execSql(query);
    }

    /**
     * The caption is stored as Base64 of its UTF-8 bytes, so quotes and line breaks in it need no
     * escaping and loadPosts must decode it; the other five fields go through escapeSql.
     */
    public static void insertPost(Context context, Post post) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        String encodedCaption = "";
        try {
            byte[] captionBytes = post.getCaption().getBytes("UTF-8");
            encodedCaption = Base64.encodeToString(captionBytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = "INSERT INTO POSTES(username,caption,display_src,profile_pic,video_url,post_url) VALUES ('" + escapeSql(post.getUsername()) + "','" + encodedCaption + "','" + escapeSql(post.getDisplaySrc()) + "','" + escapeSql(post.getProfilePic()) + "','" + escapeSql(post.getVideoUrl()) + "','" + escapeSql(post.getPostUrl()) + "');";
        databaseHelper.execSql(query);
        Log.d("abc", query);

    }

    /**
     * Rebuilds the static posts list from POSTES: the first row for each display_src becomes a
     * Post, later rows with the same display_src are queued and deleted afterwards, the list is
     * reversed, and share-target slots are interleaved. It ends by closing the cursor and the
     * shared static database handle.
     */
    public static void loadPosts(Context context, AppProvider appProvider) {
        ArrayList<String> deleteIds = new ArrayList<>();
        // Clearing first makes isNewPostSrc compare only against rows already read in this pass,
        // which is how duplicates inside the table are found.
        posts.clear();

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Cursor cursor = databaseHelper.rawQuery("SELECT * FROM POSTES");

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // With three rows sharing one display_src, the first becomes a Post and the
                    // other two are queued for deletion.
                    if (isNewPostSrc(cursor.getString(cursor.getColumnIndex("display_src")))) {
                        Post post = new Post();
                        post.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                        try {
                            byte[] caption = Base64.decode(cursor.getString(cursor.getColumnIndex("caption")), Base64.DEFAULT);
                            // When the caption is null or not valid Base64, the empty catch leaves
                            // caption null and the post is still added.
                            post.setCaption(new String(caption, "UTF-8"));
                        } catch (Exception e) {
                        }
                        post.setProfilePic(cursor.getString(cursor.getColumnIndex("profile_pic")));
                        post.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                        post.setDisplaySrc(cursor.getString(cursor.getColumnIndex("display_src")));
                        post.setPostUrl(cursor.getString(cursor.getColumnIndex("post_url")));
                        posts.add(post);
                    } else {
                        deleteIds.add(cursor.getString(cursor.getColumnIndex("display_src")));
                    }
                } while (cursor.moveToNext());

                for (int i = 0; i < deleteIds.size(); i++) {
                    // Each queued source deletes one row, the highest id among rows with that
                    // source, so two queued duplicates delete two rows and leave the lowest-id
                    // one.
                    String query = "DELETE FROM POSTES WHERE display_src='" + escapeSql(deleteIds.get(i)) + "' ORDER BY id DESC LIMIT 1";
                    databaseHelper.execSql(query);
                }
            }
        }
        if (!posts.isEmpty()) {
            // Reversal puts the last row read first, and it runs before share targets go in, so
            // slot positions count from the reversed order.
            Collections.reverse(posts);
        }

        // Every third position, starting at index 2, gets a share target entry
        try {
            // getShareTargets must return ShareTarget elements, since each is cast; any failure in
            // this block is swallowed, keeping slots already inserted.
            ArrayList<?> targets = appProvider.getShareTargets(context.getPackageManager());
            if (posts.size() >= 2 && targets.size() > 0) {
                // With five posts a-e, a target goes in at 2, giving a b T0 c d e; i becomes 5,
                // giving a b T0 c d T1 e; i becomes 8, past size 7, so the loop ends. Using i <=
                // size lets a slot land at the very end, and index ends the loop when targets run
                // out.
                for (int i = 2, index = 0; i <= posts.size(); i += 3) {
                    {
                        posts.add(i, new Post((ShareTarget) targets.get(index++)));

                        if (targets.size() <= index) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        cursor.close();
        DatabaseHelper.database.close();
    }

    public static void deleteMedia(Context context, File file, String sharedMimeType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (sharedMimeType.equals("video/*")) {
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "= ?", new String[]{
                        file.getAbsolutePath()
                });
            } else {
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "= ?", new String[]{
                        file.getAbsolutePath()
                });
            }
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(file)));
        }
    }

    /**
     * commit writes synchronously before returning; isServiceEnabled reads the flag back,
     * defaulting to false.
     */
    public static void setServiceEnabled(Context context, Boolean enabled) {
        prefs = context.getSharedPreferences("Service_Name", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("Service_Key", enabled);
        prefsEditor.commit();
    }

    /**
     * Stores the path as Base64 of its UTF-8 bytes next to a snapshot of hasStoragePermission as
     * "true" or "false"; the saved flag does not follow later preference changes. String.valueOf
     * turns a null path into "null".
     */
    public static void insertStoragePath(Context context, String path) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        byte[] pathBytes = new byte[0];

        try {
            String pathText = String.valueOf(path);
            pathBytes = pathText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // Base64.DEFAULT wraps lines and ends with a line break; deleteStoragePath must encode
        // with the same flag so its WHERE text matches the stored value exactly.
        String pathBase64str = Base64.encodeToString(pathBytes, Base64.DEFAULT);
        String permission = String.valueOf(hasStoragePermission(context));
        String query = "INSERT INTO PATH(path,permission) VALUES ('" +
                pathBase64str + "','" +
                permission + "');";
        databaseHelper.execSql(query);
    }

    public static void scanMedia(Context context, String path, String sharedMimeType) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (sharedMimeType.equals("video/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                values.put("mime_type", sharedMimeType);
                values.put("date_added", System.currentTimeMillis());
                Uri collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                context.getContentResolver().insert(collectionUri, values);
            } else if (sharedMimeType.equals("image/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                values.put("mime_type", sharedMimeType);
                values.put("date_added", System.currentTimeMillis());
                Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                context.getContentResolver().insert(collectionUri, values);
            }

        } else {
            intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Writes through the static DatabaseHelper.database handle, opening its file again when
     * loadStoragePaths or loadPosts closed it mid-download. Rows are matched by DownloadId.
     */
    public static void updateDownload(DownloadRecord record) {
        if (!DatabaseHelper.database.isOpen())
            DatabaseHelper.database = android.database.sqlite.SQLiteDatabase.openDatabase(DatabaseHelper.database.getPath(),
                    null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Only the size text, progress and status are written, all as strings; name, URL, speed
        // and length keep their inserted values. A DownloadId with no row updates zero rows
        // without error.
        ContentValues values = new ContentValues();
        values.put("DownloadPerSize", record.getSizeProgress());
        values.put("Progress", String.valueOf(record.getProgress()));
        values.put("Status", String.valueOf(record.getState()));
        DatabaseHelper.database.update("Download", values, "DownloadId = ?", new String[]{
                String.valueOf(record.getId())
        });
    }

    public static boolean isExternalStorageDocument(Uri contentUri) {
        return "com.android.externalstorage.documents".equals(contentUri.getAuthority());
    }

    public static Boolean isNewPostSrc(String displaySrc) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getDisplaySrc().equals(displaySrc)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Falls back to the external storage directory when no location has been saved; getPhotosDir
     * and getVideosDir build their folders on this value.
     */
    public static String getCurrentLocation(Context context) {
        prefs = context.getSharedPreferences("Current_Location_Name", Context.MODE_PRIVATE);
        return prefs.getString("Current_Location_Key", String.valueOf(Environment.getExternalStorageDirectory()));
    }

    public static void setRepostEnabled(Context context, Boolean enabled) {
        prefs = context.getSharedPreferences("repost", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("repo", enabled);
        prefsEditor.commit();
    }

    /**
     * Encodes the path exactly as insertStoragePath does and deletes every row with that text, so
     * several inserts of one path all go at once.
     */
    public static synchronized void deleteStoragePath(Context context, String path) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        byte[] pathBytes = new byte[0];

        try {
            String pathText = String.valueOf(path);
            pathBytes = pathText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String pathBase64str = Base64.encodeToString(pathBytes, Base64.DEFAULT);
        String query = "DELETE FROM PATH WHERE path='" + pathBase64str + "' ";
        Log.d("query", query);
        databaseHelper.execSql(query);
    }

    public static boolean isDownloadsDocument(Uri contentUri) {
        return "com.android.providers.downloads.documents".equals(contentUri.getAuthority());
    }

    public static File getPhotosDir(Context context) {
        return new File(getCurrentLocation(context) + "/InstaSaver/photos");
    }

    /**
     * Returns false when a post not built from a share target has this URL. Share-target entries
     * are skipped by !isShareTargetEntry() before getPostUrl is read.
     */
    public static Boolean isNewPostUrl(String postUrl) {
        for (int i = 0; i < posts.size(); i++) {
            Post post = posts.get(i);
            if (!post.isShareTargetEntry() && post.getPostUrl().equals(postUrl)) {
                return false;
            }
        }
        return true;
    }

    public static void setStoragePermission(Context context, Boolean granted) {
        prefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("permission", granted);
        prefsEditor.commit();
    }

    /**
     * Deletes every POSTES row with this display source, unlike loadPosts, which removes one row
     * per duplicate; the static posts list is left unchanged.
     */
    public static void deletePost(Context context, String displaySrc) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        String query = "DELETE FROM POSTES WHERE display_src='" + escapeSql(displaySrc) + "' ";
        Log.d("query", query);
        databaseHelper.execSql(query);
    }

    public static boolean isMediaDocument(Uri contentUri) {
        return "com.android.providers.media.documents".equals(contentUri.getAuthority());
    }

    public static File getVideosDir(Context context) {
        return new File(getCurrentLocation(context) + "/InstaSaver/videos");
    }

    public static void setCurrentLocation(Context context, String location) {
        prefs = context.getSharedPreferences("Current_Location_Name", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("Current_Location_Key", location);
        prefsEditor.commit();
    }

    public static boolean isGooglePhotosUri(Uri contentUri) {
        return "com.google.android.apps.photos.content".equals(contentUri.getAuthority());
    }

    /**
     * Empties the POSTES table, while the in-memory posts list keeps its entries until loadPosts
     * runs again.
     */
    public static void clearPosts(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        String query = "DELETE FROM POSTES";
        Log.d("query", query);
        databaseHelper.execSql(query);
    }

    public static Boolean isRepostEnabled(Context context) {
        return context.getSharedPreferences("repost", Context.MODE_PRIVATE).getBoolean("repo", false);
    }

    /**
     * Defaults to false; insertStoragePath copies this value into each new PATH row.
     */
    public static Boolean hasStoragePermission(Context context) {
        return context.getSharedPreferences("storage", Context.MODE_PRIVATE).getBoolean("permission", false);
    }

    public static Boolean isServiceEnabled(Context context) {
        return context.getSharedPreferences("Service_Name", Context.MODE_PRIVATE).getBoolean("Service_Key", false);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null"; for example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

}
