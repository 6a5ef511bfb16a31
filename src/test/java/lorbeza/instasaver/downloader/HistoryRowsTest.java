/*
 * Exercises the history rows of MainActivity: their buttons, swiping, the menu and the header
 * links. Each test writes posts with addPost before building the activity, which loads them newest
 * first, so historyRow(main, i) picks a row by position. Downloads started by a click are followed
 * through their dialog: downloadDialogCloses checks that a new dialog opened, waits for it to
 * close and reads the percentage it stopped at. Started intents are drained one at a time through
 * sent, and a closing assertNull shows nothing extra was started.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import lorbeza.instasaver.downloader.activities.DemoActivity;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.SettingActivity;
import lorbeza.instasaver.downloader.activities.VideoviewActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

public class HistoryRowsTest extends AppTestCase {

    /**
     * /c.jpg is served with PHOTO_A's bytes, so only VIDEO_C is unique to carl's post.
     */
    private static final byte[] PHOTO_A = "photo a".getBytes(), PHOTO_B = "photo b".getBytes(),
            PHOTO_D = "photo d".getBytes(), VIDEO_C = "video c".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits until the download dialog (confirm_download) that the tap opened is closed. */
    private static void downloadDialogCloses(Dialog before, String progress) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        waitUntil(() -> !dialog.isShowing());
        // PBProgressBar is read as a TextView. Its text is the last progress shown, such as
        // "100%", "50%" or "0%".
        assertEquals(progress, ((TextView) dialog.findViewById(R.id.PBProgressBar)).getText().toString());
    }

    private static Intent sent(MainActivity main) {
        // Returns the next queued started activity, or null once all have been taken.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsDownloadPlayShareRepostAndOpenTheProfile() throws Exception {
        MockWebServer media = media(Map.of("/a.jpg", PHOTO_A, "/b.jpg", PHOTO_B, "/c.jpg", PHOTO_A,
                "/c.mp4", VIDEO_C, "/d.jpg", PHOTO_D));
        addPost("anna", media.url("/a.jpg").toString(), "Not Video");
        addPost("bob", media.url("/b.jpg").toString(), "Not Video");
        String remoteVideo = media.url("/c.mp4").toString();
        addPost("carl", media.url("/c.jpg").toString(), remoteVideo);
        addPost("dora", media.url("/d.jpg").toString(), "Not Video");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The newest post comes first: dora, carl, bob, anna.
        File photos = DownloadHelper.getPhotosDir(app), videos = DownloadHelper.getVideosDir(app);

        // Download: the file, its PATH row and media store row, "Download Complete"; then "already".
        historyRow(main, 3).findViewById(R.id.BTNDownload).performClick();
        downloadDialogCloses(null, "100%");
        assertArrayEquals(PHOTO_A, Files.readAllBytes(new File(photos, "a.jpg").toPath()));
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        // The PATH table now records the file name, which is what turns the next tap into the
        // "already downloaded" case.
        assertTrue(DownloadHelper.isFileSaved("a.jpg", new DatabaseHelper(app)));
        assertEquals(List.of(photos + "/a.jpg"), MediaStoreRows.paths("images"));
        Dialog last = ShadowDialog.getLatestDialog();
        historyRow(main, 3).findViewById(R.id.BTNDownload).performClick();
        // The repeat tap still opens a dialog, but it closes at "0%" with the already-downloaded
        // toast.
        downloadDialogCloses(last, "0%");
        assertEquals("This file is already downloaded", ShadowToast.getTextOfLatestToast());

        // Share of a saved post: the chooser at once, with the file's content URI.
        last = ShadowDialog.getLatestDialog();
        historyRow(main, 3).findViewById(R.id.BTNShare).performClick();
        // The latest dialog is unchanged, so sharing a saved file opens no download dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
        Intent chooser = sent(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is the content URI built by provided for the saved file, not a file path.
        assertEquals(provided(new File(photos, "a.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Share of a post not saved: downloaded first, then the chooser with the FileProvider URI.
        historyRow(main, 0).findViewById(R.id.BTNShare).performClick();
        downloadDialogCloses(last, "100%");
        share = sent(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(provided(new File(photos, "d.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(PHOTO_D, Files.readAllBytes(new File(photos, "d.jpg").toPath()));

        // Repost asks first; with "don't ask again" ticked, OK downloads, puts the caption on the
        // clipboard and sends the file to Instagram.
        last = ShadowDialog.getLatestDialog();
        // Row 2 is bob. The repost asks first with its own dialog.
        historyRow(main, 2).findViewById(R.id.BTNRepost).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(last, ask);
        // Ticking CBNagain before TVOk is the "don't ask again" path.
        ask.findViewById(R.id.CBNagain).performClick();
        ask.findViewById(R.id.TVOk).performClick();
        // The ask dialog is passed as the earlier one because the download dialog opens after it.
        downloadDialogCloses(ask, "100%");
        Intent repost = sent(main);
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("image/*", repost.getType());
        assertEquals(provided(new File(photos, "b.jpg")), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets "#Repost from @" plus the user, a line of bullets, then the caption.
        assertEquals("#Repost from @bob by InstaSaver\n\u2022 \u2022 \u2022\ncaption of bob", clipboard.getText().toString());

        // Play of a video not saved asks: JUST PLAY plays the remote URL, OK downloads then plays the file.
        historyRow(main, 1).findViewById(R.id.IVDisplay_src).performClick();
        AlertDialog play = latestSupportAlertDialog();
        assertEquals("You should download video before playing! Do you want to download this video?",
                message(play));
        play.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets queued work from the click run before the intent is read.
        ShadowLooper.idleMainLooper();
        Intent video = sent(main);
        assertEquals(VideoviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(remoteVideo, video.getStringExtra("url"));
        last = ShadowDialog.getLatestDialog();
        historyRow(main, 1).findViewById(R.id.IVDisplay_src).performClick();
        latestSupportAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        downloadDialogCloses(last, "100%");
        // After OK the player gets the local path in the videos folder instead of the remote URL.
        assertEquals(videos + "/c.mp4", sent(main).getStringExtra("url"));
        assertArrayEquals(VIDEO_C, Files.readAllBytes(new File(videos, "c.mp4").toPath()));

        // A saved video reposts at once, without asking again.
        last = ShadowDialog.getLatestDialog();
        historyRow(main, 1).findViewById(R.id.BTNRepost).performClick();
        // The video is now saved, so the repost opens no dialog and puts carl's caption on the
        // clipboard.
        assertSame(last, ShadowDialog.getLatestDialog());
        repost = sent(main);
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(provided(new File(videos, "c.mp4")), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#Repost from @carl by InstaSaver\n\u2022 \u2022 \u2022\ncaption of carl", clipboard.getText().toString());

        // The profile picture and the user name open the post in the Instagram app.
        for (int id : new int[]{R.id.FLProfile_Pic, R.id.FLUsername}) {
            historyRow(main, 1).findViewById(id).performClick();
            Intent open = sent(main);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("com.instagram.android", open.getPackage());
            assertEquals(Uri.parse("https://www.instagram.com/p/carl/"), open.getData());
        }
        assertNull(sent(main));
        media.shutdown();
    }

    @Test
    public void failedDownloadClosesTheDialogAndGivesNothing() throws Exception {
        // This server serves no paths, so anna's /gone.jpg download fails.
        MockWebServer media = media(Map.of());
        // The network drops bob's picture halfway until it is back.
        byte[] whole = new byte[64 * 1024];
        AtomicBoolean cut = new AtomicBoolean(true);
        MockWebServer flaky = new MockWebServer();
        flaky.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setBody(new Buffer().write(whole));
                return cut.get() ? response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : response;
            }
        });
        // bob is added first, so he is row 1 and anna is row 0.
        addPost("bob", flaky.url("/cut.jpg").toString(), "Not Video");
        addPost("anna", media.url("/gone.jpg").toString(), "Not Video");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        historyRow(main, 0).findViewById(R.id.BTNDownload).performClick();
        // The failed download closes its dialog at "0%".
        downloadDialogCloses(null, "0%");
        Dialog first = ShadowDialog.getLatestDialog();
        // Sharing the failed post also stops at "0%": no toast, no chooser, no file, no PATH row
        // and no images row.
        historyRow(main, 0).findViewById(R.id.BTNShare).performClick();
        downloadDialogCloses(first, "0%");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(sent(main));
        assertFalse(new File(DownloadHelper.getPhotosDir(app), "gone.jpg").exists());
        assertFalse(DownloadHelper.isFileSaved("gone.jpg", new DatabaseHelper(app)));
        assertTrue(MediaStoreRows.paths("images").isEmpty());

        // A cut download leaves no part of the file; once the network is back, a try saves it whole.
        File saved = new File(DownloadHelper.getPhotosDir(app), "cut.jpg");
        Dialog last = ShadowDialog.getLatestDialog();
        historyRow(main, 1).findViewById(R.id.BTNDownload).performClick();
        // The cut stops at 32768 of 65536 bytes, with no toast and no partial file left.
        downloadDialogCloses(last, "50%");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        cut.set(false);
        last = ShadowDialog.getLatestDialog();
        historyRow(main, 1).findViewById(R.id.BTNDownload).performClick();
        // The retry reaches "100%", and the saved file equals all 65536 bytes.
        downloadDialogCloses(last, "100%");
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(whole, Files.readAllBytes(saved.toPath()));
        media.shutdown();
        flaky.shutdown();
    }

    /** Swipes a row across half the list's width: to the left (right to left) or to the right. */
    private static void swipe(MainActivity main, int position, boolean toLeft) {
        RecyclerView postList = (RecyclerView) main.findViewById(R.id.RVPostList);
        View rowFrame = (View) historyRow(main, position).getParent();
        float y = rowFrame.getTop() + 10, x0 = toLeft ? postList.getWidth() - 10 : 10;
        float step = (toLeft ? -1 : 1) * postList.getWidth() / 8f;
        postList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            postList.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x0 + i * step, y, 0));
        }
        postList.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x0 + 5 * step, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The display sources left in the POSTES table. */
    private List<String> storedPosts() {
        List<String> sources = new ArrayList<>();
        // Reads the table directly, so the test sees what is stored and not only the in-memory
        // list.
        Cursor cursor = new DatabaseHelper(app).rawQuery("SELECT display_src FROM POSTES");
        while (cursor.moveToNext()) {
            sources.add(cursor.getString(0));
        }
        cursor.close();
        return sources;
    }

    /**
     * The empty and filled states swap VISIBLE and INVISIBLE between LLPostNotExist and
     * RLPostExist. They also swap the action_share item's title between "Share" and "Clear
     * history".
     */
    private static void showsEmptyHistory(MainActivity main, boolean empty) {
        assertEquals(empty ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.LLPostNotExist).getVisibility());
        assertEquals(empty ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.RLPostExist).getVisibility());
        assertEquals(empty ? "Share" : "Clear history", ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().findItem(R.id.action_share).getTitle().toString());
    }

    @Test
    public void swipeRemovesRowsClearEmptiesTheHistoryAndShareSendsTheApp() throws Exception {
        addPost("anna", "http://localhost:1/a.jpg", "Not Video");
        addPost("bob", "http://localhost:1/b.jpg", "Not Video");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsEmptyHistory(main, false);
        // Row 0 is bob, the newer post; a left swipe removes him from both the list and the table.
        swipe(main, 0, true);
        assertEquals(1, DownloadHelper.posts.size());
        assertEquals("anna", DownloadHelper.posts.get(0).getUsername());
        assertEquals(List.of("http://localhost:1/a.jpg"), storedPosts());
        assertEquals("anna", ((TextView) historyRow(main, 0).findViewById(R.id.TVUsername)).getText().toString());
        showsEmptyHistory(main, false);
        // A right swipe removes a row too, which empties the history.
        swipe(main, 0, false);
        assertTrue(DownloadHelper.posts.isEmpty());
        assertTrue(storedPosts().isEmpty());
        showsEmptyHistory(main, true);

        // With no rows the menu item shares the app.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = sent(main);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is share_text with the package name appended.
        assertEquals(main.getString(R.string.share_text) + "lorbeza.instasaver.downloader", share.getStringExtra(Intent.EXTRA_TEXT));

        // With rows it clears the history once confirmed.
        addPost("carl", "http://localhost:1/c.jpg", "Not Video");
        addPost("dora", "http://localhost:1/d.jpg", "Not Video");
        // A new activity is built so that the two added rows are loaded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        AlertDialog confirm = latestSupportAlertDialog();
        assertEquals("Are you sure you want to clear download history?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // "Done!" together with an empty list and table confirms the clear.
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadHelper.posts.isEmpty());
        assertTrue(storedPosts().isEmpty());
        showsEmptyHistory(main, true);
        assertNull(sent(main));
    }

    @Test
    public void headerAndMenuOpenInstagramItsStorePageTheBrowserAndTheScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With checkActivities(true), starting an intent that nothing resolves throws. Each
        // viewable call therefore decides which target a tap can reach.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android");
        Uri market = Uri.parse("market://details?id=com.instagram.android");
        // No Instagram and no store app: the http store page.
        viewable(web);
        // Only the web store page resolves, so the icon falls back to it.
        main.findViewById(R.id.TBMain_Icon).performClick();
        assertEquals(web, sent(main).getData());
        // A store app: its page.
        viewable(market);
        // Once the market URI resolves, it is chosen over the web page.
        main.findViewById(R.id.TVOpenInsta).performClick();
        assertEquals(market, sent(main).getData());
        // Instagram installed: the app itself.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity in the Instagram package makes the tap start that component
        // directly.
        packages.addIntentFilterForActivity(instagram, launcher);
        main.findViewById(R.id.IVHeadOpen_Insta).performClick();
        assertEquals(instagram, sent(main).getComponent());

        // All four browse controls open WebviewActivity.
        for (int id : new int[]{R.id.TBBrowse_Insta, R.id.TVBrowseInsta, R.id.TVBrowse, R.id.IVHeadBrowse_Insta}) {
            main.findViewById(id).performClick();
            assertEquals(WebviewActivity.class.getName(), sent(main).getComponent().getClassName());
        }
        // Each menu item opens its own screen.
        Map<Integer, Class<?>> screens = Map.of(R.id.action_download, MyDownloadsActivity.class,
                R.id.action_help, DemoActivity.class, R.id.action_setting, SettingActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            shadowOf(main).clickMenuItem(screen.getKey());
            assertEquals(screen.getValue().getName(), sent(main).getComponent().getClassName());
        }
        assertNull(sent(main));
    }
}
