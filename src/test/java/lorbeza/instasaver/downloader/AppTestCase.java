/*
 * Gives each Robolectric test a fresh app state plus the parts of the outside world the app talks
 * to. Before each test it resets static lists and library singletons and registers MediaStoreRows
 * as the media store; after each test it closes the shared database handle. Subclasses build the
 * rest as needed: storageProvider or pickedFolder for the document tree, instagram, media and
 * promotions for HTTP hosts, runStartedServices and waitUntil to let services and background
 * threads run, and small view helpers to find and lay out what a user would tap.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.entity.StoragePreference;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

/**
 * Test helper: the app keeps process-wide lists and one database handle in static fields, which
 * outlive a Robolectric test; each test starts with them empty. The servers answer on this
 * machine for the host names the app calls (the hosts file given to the JVM maps them to
 * 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.QueryArgsContentResolver.class)
public abstract class AppTestCase {

    /**
     * Queries with a selection reach the provider as query arguments, as on Android 8 and later,
     * where a DocumentsProvider answers only those (the support library's DocumentFile asks so).
     */
    @Implements(ContentResolver.class)
    public static class QueryArgsContentResolver extends ShadowContentResolver {
        @Implementation
        @Override
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Packs the selection, its arguments and the sort order into a Bundle with
            // createSqlQueryBundle, so the provider's Bundle-taking query is the one that runs.
            return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }
    }

    /**
     * The system's media store as the app's target SDK knows it: it keeps the rows the app
     * inserts with their _data path, which Robolectric's own media provider refuses.
     */
    public static class MediaStoreRows extends ContentProvider {
        // The app's download threads insert at the same time.
        public static final List<ContentValues> rows = new CopyOnWriteArrayList<>();

        /**
         * Each registration creates a new provider, and onCreate empties the shared static list,
         * so rows never carry over from one test to the next.
         */
        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Path segment 1 names the collection, for example images for the path
            // external/images/media; it is stored with the row so that delete and paths can filter
            // on it.
            values.put("collection", uri.getPathSegments().get(1));
            rows.add(values);
            // The id is the row count after the add, so successive inserts get ids 1, 2, 3.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // Matches both the URI's collection and the _data path given as the first selection
            // argument; the selection string itself is ignored, and the return value is how many
            // rows were removed.
            rows.removeIf(row -> row.getAsString("collection").equals(uri.getPathSegments().get(1))
                    && row.getAsString("_data").equals(selectionArgs[0]));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries return null and updates change nothing: only insert and delete keep state.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        /** The _data paths stored in one collection: "images" or "video". */
        public static List<String> paths(String collection) {
            List<String> paths = new ArrayList<>();
            // CopyOnWriteArrayList iterates a snapshot, so rows inserted by download threads
            // during this walk are not seen by it.
            for (ContentValues row : rows) {
                if (row.getAsString("collection").equals(collection)) {
                    paths.add(row.getAsString("_data"));
                }
            }
            return paths;
        }
    }

    /** A documents provider over a folder of this machine, as the system's storage provider is. */
    public static class TreeFolder extends DocumentsProvider {
        /**
         * Document ids are this prefix plus a relative path, such as primary:Pictures/InstaSaver;
         * file() strips the prefix and resolves the rest under root, and the bare prefix resolves
         * to root itself.
         */
        private static final String ROOT = "primary:Pictures";
        private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};
        /**
         * Set by storageProvider right after create, and null until then.
         */
        File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        private File file(String id) {
            return new File(root, id.substring(ROOT.length()));
        }

        private void addRow(MatrixCursor cursor, String id) {
            File file = file(id);
            // Directories report the directory MIME type and every other file image/jpeg, whatever
            // it holds; the size is the file's length.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg")
                    .add(Document.COLUMN_SIZE, file.length());
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // Returns no roots, so documents are reached only through ids under the tree.
            return new MatrixCursor(new String[0]);
        }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            // A null projection means all four COLUMNS, and an id with no file gives an empty
            // cursor rather than an error.
            MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
            if (file(id).exists()) {
                addRow(cursor, id);
            }
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
            for (String name : file(parentId).list()) {
                // Child ids are the parent id plus / and the name, the same form that file()
                // resolves.
                addRow(cursor, parentId + "/" + name);
            }
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parentId, String id) {
            // Ancestry is decided by id prefix, so primary:Pictures/a/b counts as a child of
            // primary:Pictures/a and also of primary:Pictures.
            return id.startsWith(parentId + "/");
        }

        @Override
        public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
            File file = new File(file(parentId), name);
            try {
                // A folder is made with mkdir and anything else as an empty file; a refusal, for
                // example because the name already exists, becomes FileNotFoundException, which
                // reaches the app as a failed create.
                if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                    throw new FileNotFoundException(name);
                }
            } catch (IOException e) {
                throw new FileNotFoundException(name);
            }
            return parentId + "/" + name;
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            // parseMode turns mode strings such as w or rw into ParcelFileDescriptor flags.
            return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The tree the user picks in the system's folder picker: primary:Pictures of the storage provider. */
    protected static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3APictures";

    /** Registers the system's storage provider over a folder of this machine, which it returns. */
    protected static File storageProvider() {
        // The folder sits under the app's files dir, and mkdirs makes it if it is missing.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pictures");
        folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        // Access needs MANAGE_DOCUMENTS and allows per-URI grants, as the storage provider's does.
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) registers the provider under the authority, and root is set on the same
        // instance the resolver will call.
        Robolectric.buildContentProvider(TreeFolder.class).create(info).get().root = folder;
        return folder;
    }

    /** The folder as Settings leaves it once TREE is picked: saves go through the tree. Returns its folder. */
    protected static File pickedFolder() {
        File folder = storageProvider();
        // Both settings are needed: the location names the tree, and the permission flag is what
        // switches saving to documents, the same check DownloadAdapter.openVideo makes.
        DownloadHelper.setCurrentLocation(RuntimeEnvironment.getApplication(), TREE);
        DownloadHelper.setStoragePermission(RuntimeEnvironment.getApplication(), true);
        return folder;
    }

    @Before
    public void emptyAppState() {
        // The app runs with its own targetSdkVersion (25), as Android sets it when the app starts:
        // DocumentsContract then answers a refused create with null, which DocumentFile passes on.
        VMRuntime.getRuntime().setTargetSdkVersion(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
        // Registered before each test so that the rows list starts empty, since onCreate clears
        // it.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // These lists are static in the app, so without clearing them one test's posts, downloads
        // and media would appear in the next.
        DownloadHelper.posts.clear();
        DownloadHelper.downloads.clear();
        WebviewActivity.videoItems.clear();
        WebviewActivity.pendingItems.clear();
        SavedPicturesFragment.pictures.clear();
        // The support library and Glide keep one instance a process; each test has a new app.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        // FileProvider caches one path setup per authority, which would otherwise keep the
        // previous app's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void closeDatabase() {
        // Closed after each test, so DatabaseHelper.open() sees a closed handle and reopens it on
        // the next test's database.
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
        }
    }

    /**
     * Keyed by service class name and kept for the whole test, so later starts reach the same
     * instance, as startService does on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The start id passed to startCommand, counting up across every service in the test.
     */
    private int startId;

    /**
     * Delivers every service start the app asked for, as the system does: one instance of each
     * service, created on its first start.
     */
    protected void runStartedServices() throws ClassNotFoundException {
        // Drains the queue of started-service intents; a service started while a command runs is
        // picked up in the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // create() runs onCreate only once per service; every intent, the first included,
                // then goes to onStartCommand.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Lets the app's own threads and the main looper run until the condition holds, as time
     * passes for a user; fails after 20 s.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of a 50 ms sleep make up the 20 s; each round also runs the main looper's due
        // tasks, so work posted to the main thread by other threads gets done.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One final idle and check, so a condition met in the last round passes and anything it
        // posted has run.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** https://www.instagram.com, with a certificate made here and trusted by HttpsURLConnection. */
    protected static MockWebServer instagram() throws IOException {
        // A new self-made certificate on every call, issued for the host name; the default
        // HttpsURLConnection factory then trusts only this certificate.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.instagram.com").build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        MockWebServer server = new MockWebServer();
        // The false flag means connections are served directly, not as a CONNECT proxy tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Port 443 on the address the host name resolves to, so the app's https links to that host
        // reach the server without naming a port.
        server.start(InetAddress.getByName("www.instagram.com"), 443);
        return server;
    }

    /** A media server on this machine answering each path with its body, and 404 elsewhere. */
    protected static MockWebServer media(Map<String, byte[]> files) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] body = files.get(request.getPath());
                // The request path includes any query string, so a key must match it exactly, for
                // example /a.mp4; every other path gets 404.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // start() with no arguments picks a free port.
        server.start();
        return server;
    }

    /** A post in the history (POSTES), as a copied link adds it; videoUrl "Not Video" for a photo. */
    protected static void addPost(String username, String displaySrc, String videoUrl) {
        Post post = new Post();
        // The profile picture reuses displaySrc, and both the caption and the post URL derive from
        // the username, so user u1 gets the post path /p/u1/.
        post.setUsername(username);
        post.setCaption("caption of " + username);
        post.setDisplaySrc(displaySrc);
        post.setProfilePic(displaySrc);
        post.setVideoUrl(videoUrl);
        post.setPostUrl("https://www.instagram.com/p/" + username + "/");
        DownloadHelper.insertPost(RuntimeEnvironment.getApplication(), post);
    }

    /** Another app (a store, a browser) answers ACTION_VIEW of this URI. */
    protected static void viewable(Uri uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "other.app";
        handler.activityInfo.name = "other.app.View";
        // The shadow package manager returns this handler for an ACTION_VIEW intent on exactly
        // this URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), handler);
    }

    /** The app's FileProvider URI of a file in external storage: FileProvider names it by its external-path. */
    protected static Uri provided(File file) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        // Cuts the external storage root off the path and puts the rest under external_files, so a
        // file at the storage root plus /InstaSaver/a.jpg becomes external_files/InstaSaver/a.jpg
        // under the provider authority.
        return Uri.parse("content://lorbeza.instasaver.downloader.provider/external_files" + file.getPath().substring(storage.length()));
    }

    /** The support library's alert dialog shown last (ShadowAlertDialog keeps the framework's only). */
    protected static AlertDialog latestSupportAlertDialog() {
        // Throws ClassCastException if the last dialog shown was not a support library
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message a support library alert dialog shows. */
    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The view of a TabLayout's tab, which the user taps. */
    protected static View tab(View tabs, int position) {
        // The TabLayout's first child is the strip that holds one view per tab, in tab order.
        return ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(position);
    }

    /** Lets this long pass frame by frame, as the screen draws: a view's scroll goes on each frame. */
    protected static void frames(View view, long millis) {
        // Steps of 16 ms, about one frame at 60 Hz, with computeScroll after each to advance
        // scroller-driven scrolling; 500 ms gives 32 steps.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** Measures and lays out a view on a 480 x 800 screen, as a layout pass does: its rows or pages get placed. */
    protected static void layOut(View view) {
        // EXACTLY specs force 480 x 800, whatever size the layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The row MainActivity's history shows for a position, scrolled into view. */
    protected static View historyRow(MainActivity main, int position) {
        RecyclerView postList = (RecyclerView) main.findViewById(R.id.RVPostList);
        // Scrolls first so the holder for the position is created by the next layout; idling lets
        // the scroll request be handled before laying out.
        postList.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        layOut(postList);
        // findViewHolderForAdapterPosition only finds rows that have been laid out, which the
        // scroll and layOut above ensure.
        return postList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A file saved as the app's downloads save one: the file, its PATH row and its media store entry. */
    protected static File saved(File file, byte[] content, String type) throws IOException {
        return saved(file, file.getPath(), content, type);
    }

    /** The same in the folder pickedFolder() returns, stored as the app stores it there: as the document's URI, returned. */
    protected static String savedDocument(File folder, String path, byte[] content, String type) throws IOException {
        // The document id primary:Pictures/ plus path is encoded so that / and : become %2F and
        // %3A, as in document URIs; path a.jpg gives document/primary%3APictures%2Fa.jpg under
        // TREE.
        String document = TREE + "/document/" + Uri.encode("primary:Pictures/" + path);
        saved(new File(folder, path), document, content, type);
        return document;
    }

    private static File saved(File file, String stored, byte[] content, String type) throws IOException {
        // The file gets the bytes, while PATH and the media scan get the stored form, which is
        // either the plain path or the document URI.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        DownloadHelper.insertStoragePath(RuntimeEnvironment.getApplication(), stored);
        DownloadHelper.scanMedia(RuntimeEnvironment.getApplication(), stored, type);
        return file;
    }

    /** The paths of the PATH table, as the app reads them. */
    protected static List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        // Reads through a new DatabaseHelper, which shares the static handle.
        for (StoragePreference row : DownloadHelper.loadStoragePaths(new DatabaseHelper(RuntimeEnvironment.getApplication())))
            paths.add(row.getPath());
        return paths;
    }

    /** The folder-lock app is installed. */
    protected static void installFolderLock() {
        PackageInfo folderLock = new PackageInfo();
        // Only the package name matters, since isPackageInstalled looks the package up by name
        // with flags 0.
        folderLock.packageName = "calculator.folder.lock";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(folderLock);
    }

    /** The grid of a My Downloads tab. */
    protected static RecyclerView grid(View tab) {
        // Each tab's fragment has its own recycler_view, so the search starts at the tab's view
        // rather than the activity.
        return tab.findViewById(R.id.recycler_view);
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** http://www.app-promotions.example, the promotion server. */
    protected static MockWebServer promotions() throws IOException {
        MockWebServer server = new MockWebServer();
        // Plain HTTP on port 80 at the address the host name resolves to, so the app's
        // default-port URLs reach this server.
        server.start(InetAddress.getByName("www.app-promotions.example"), 80);
        return server;
    }
}
