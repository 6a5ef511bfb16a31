/*
 * Drives the app's in-app browser end to end against a local media server, feeding the page's
 * findings in as JavaScript alerts. Each test starts from the main screen, opens the browser and
 * checks what it counts, lists and saves. A saved file is checked by its bytes, its media-store
 * row, its stored path and its toasts and notifications. A JSON alert reports the page's images or
 * videos. A bare URL alert stands for a tapped item and opens a save dialog. Setup builds fresh
 * activities for every test, but video items, downloads and fragment lists are read through static
 * fields, so they can carry state between steps of one test.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lorbeza.instasaver.downloader.activities.ListPicturesActivity;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.VideoListActivity;
import lorbeza.instasaver.downloader.activities.VideoviewActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.gallery.DetectedVideosFragment;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

/** The in-app browser finds a page's pictures and videos and saves one or a batch. */
public class BrowserTest extends AppTestCase {
    /**
     * The test application, used as the context for system services, storage folders, the database
     * and activities started outside an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lets the tests read the posted notifications, so they can check that a progress notification
     * appears while a photo downloads and is gone once it is saved or fails.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Local server answering the four media paths set up in the before method; any other path is
     * expected to fail.
     */
    private MockWebServer media;
    /**
     * Kept so teardown can run the browser through pause, stop and destroy.
     */
    private ActivityController<WebviewActivity> browser;
    /**
     * Every simulated alert goes through this view's chrome client, and its last loaded URL shows
     * where the browser navigated.
     */
    private WebView webView;

    /**
     * Opens the browser the way a user does, by tapping Browse on the main screen, rather than
     * starting the browser directly.
     */
    @Before
    public void serveMediaAndOpenTheBrowser() throws Exception {
        // Four byte bodies keyed by path; tests build absolute URLs to them through url, so they
        // depend on this exact set.
        media = media(Map.of("/pic1.jpg", "picture one".getBytes(), "/pic2.jpg", "picture two".getBytes(),
                "/pic3.jpg", "picture three".getBytes(), "/clip.mp4", "a short clip".getBytes()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.TVBrowse).performClick();
        // The click only queues the intent, so the browser is built from that same intent to get
        // the extras the main screen put on it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        browser = Robolectric.buildActivity(WebviewActivity.class, open).setup();
        webView = (WebView) browser.get().findViewById(R.id.webView);
        // On launch the browser loads the Instagram home page; the logout check later expects it
        // to go back there.
        assertEquals("https://www.instagram.com", shadowOf(webView).getLastLoadedUrl());
    }

    @After
    public void closeTheBrowser() throws Exception {
        // The activity is run down before the server shuts, so no page load or download is started
        // against a closed port.
        browser.pause().stop().destroy();
        media.shutdown();
    }

    @Test
    public void thePageMediaAreCountedAndATappedPictureIsSaved() throws Exception {
        // pic1 is reported twice, so the counter shows 2 and the image list holds 2: repeats are
        // dropped.
        alert("{\"images\":[{\"imagePath\":\"" + url("/pic1.jpg") + "\"},{\"imagePath\":\"" + url("/pic2.jpg")
                + "\"},{\"imagePath\":\"" + url("/pic1.jpg") + "\"}]}");
        assertEquals("2", text(R.id.image));
        assertEquals(2, browser.get().getImageItems().size());
        // The page reports the clip with a .123 ending; the stored item has .mp4 in its place
        // while the thumbnail URL is kept unchanged.
        alert("{\"videos\":[{\"videoPath\":\"" + url("/clip.123") + "\",\"thumbPath\":\"" + url("/clip.jpg") + "\"}]}");
        assertEquals("1", text(R.id.video));
        assertEquals(url("/clip.mp4"), WebviewActivity.videoItems.get(0).getVideoUrl());
        assertEquals(url("/clip.jpg"), WebviewActivity.videoItems.get(0).getThumbUrl());

        // A tapped picture asks before saving; its first save creates InstaSaver/photos.
        browser.get().onWindowFocusChanged(true);
        // A bare URL rather than JSON acts as a tap on that picture and opens the save dialog;
        // rlRate is its save button.
        alert(url("/pic2.jpg"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
        // The progress notification is already posted when the click returns, before the download
        // ends.
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Downloading Photo", progress.extras.getString(Notification.EXTRA_TEXT));
        File saved = new File(DownloadHelper.getPhotosDir(app), "pic2.jpg");
        // Saving runs off the main thread, so the test polls for the toast before reading the
        // file.
        waitUntil(() -> "Photo is saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("picture two", read(saved));
        assertEquals(List.of(saved.getAbsolutePath()), MediaStoreRows.paths("images"));
        // The database also records the saved file's absolute path, besides the media-store row.
        assertEquals(saved.getAbsolutePath(), DownloadHelper.loadStoragePaths(new DatabaseHelper(app)).get(0).getPath());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Saved again, the picture is found there; My Downloads, from the menu, lists it once.
        int toasts = ShadowToast.shownToastCount();
        alert(url("/pic2.jpg"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("Photo is saved", ShadowToast.getTextOfLatestToast());

        // The menu: My Downloads, and a logout that drops the cookies and loads Instagram again.
        shadowOf(browser.get()).clickMenuItem(R.id.goDownloads);
        Intent downloads = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(MyDownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        Robolectric.buildActivity(MyDownloadsActivity.class, downloads).setup();
        // The grid fills in the background; waiting for the first cell makes sure the pictures
        // list is loaded. It holds one entry although the picture was saved twice.
        waitUntil(() -> grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, SavedPicturesFragment.pictures.size());
        // A session cookie and a profile page are set first, so that logout visibly clears the
        // cookies and moves the view back to the home page.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=1");
        webView.loadUrl("https://www.instagram.com/anna/");
        shadowOf(browser.get()).clickMenuItem(R.id.action_logout);
        // Logout asks first; rlDelete is the confirm button of that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("https://www.instagram.com", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aBatchOfTickedPicturesIsSaved() throws Exception {
        alert("{\"images\":[{\"imagePath\":\"" + url("/pic1.jpg") + "\"},{\"imagePath\":\"" + url("/pic2.jpg")
                + "\"},{\"imagePath\":\"" + url("/pic3.jpg") + "\"}]}");
        // btnImage opens the picture grid with the three reported images.
        browser.get().findViewById(R.id.btnImage).performClick();
        Intent open = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(ListPicturesActivity.class.getName(), open.getComponent().getClassName());
        ListPicturesActivity grid = Robolectric.buildActivity(ListPicturesActivity.class, open).setup().visible().get();
        // The recycler binds its cells only once the main looper runs its queued work, so the
        // looper is idled after every change before cells are read.
        shadowOf(Looper.getMainLooper()).idle();

        grid.findViewById(R.id.btnDownload).performClick();
        // Download with nothing ticked only shows a toast and saves nothing.
        assertEquals("Please select some pictures to download", ShadowToast.getTextOfLatestToast());
        // Select All ticks every picture, a second tap clears them; a long press shows the boxes
        // with that picture ticked, and a tapped box ticks its picture too.
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.recycler_view);
        grid.findViewById(R.id.btnSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked(cells, 0) && ticked(cells, 1) && ticked(cells, 2));
        grid.findViewById(R.id.btnSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ticked(cells, 0) || ticked(cells, 1) || ticked(cells, 2));
        // A long press on cell 0 both reveals every box and ticks that cell; cell 2 is then ticked
        // by its own box, which leaves pic2 unticked.
        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAlbumThumb).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked(cells, 0));
        assertEquals(View.VISIBLE, cells.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox1).getVisibility());
        cells.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox1).performClick();
        grid.findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> "Pictures are saved".equals(ShadowToast.getTextOfLatestToast()));

        File photos = DownloadHelper.getPhotosDir(app);
        assertEquals("picture one", read(new File(photos, "pic1.jpg")));
        assertEquals("picture three", read(new File(photos, "pic3.jpg")));
        assertFalse(new File(photos, "pic2.jpg").exists());
        assertEquals(2, MediaStoreRows.paths("images").size());
        assertEquals(2, DownloadHelper.loadStoragePaths(new DatabaseHelper(app)).size());
        // After a batch save every box is hidden again.
        assertEquals(View.GONE, cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox1).getVisibility());
    }

    @Test
    public void pageVideosAreListedPlayedAndSavedOnce() throws Exception {
        // Two videos, one on this server and one on a host that cannot be reached. The thumbnail
        // is the text null, not a URL.
        alert("{\"videos\":[{\"videoPath\":\"" + url("/clip.123") + "\",\"thumbPath\":\"null\"},"
                + "{\"videoPath\":\"https://video.example/other.mp4\",\"thumbPath\":\"null\"}]}");
        assertEquals("2", text(R.id.video));

        // TASKS lists the page's videos: Play streams one, Download takes one off the list and the counter.
        browser.get().findViewById(R.id.btnVideo).performClick();
        Intent open = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());
        // The list screen is made visible so its recycler lays out cells the test can tap.
        Robolectric.buildActivity(VideoListActivity.class, open).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The video list is read through the fragment's static recycler view, since the activity
        // gives no handle to it.
        RecyclerView tasks = DetectedVideosFragment.recyclerView;
        // The row name is the last path segment of the rewritten URL, clip.mp4, not clip.123.
        assertEquals("clip.mp4", ((TextView) tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnplay).performClick();
        // Play starts the player from the application context, so the intent is taken from the
        // app's shadow and not from an activity's.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url("/clip.mp4"), play.getStringExtra("url"));
        VideoView player = (VideoView) Robolectric.buildActivity(VideoviewActivity.class, play).setup().get().findViewById(R.id.videoView);
        assertEquals(url("/clip.mp4"), shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
        // Downloading row 1 takes that video off the shared list and lowers the browser's counter
        // from 2 to 1.
        tasks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WebviewActivity.videoItems.size());
        // The recycler shows the removed row only after a fresh layout, so it is laid out again
        // before its children are counted.
        layOut(tasks);
        assertEquals(1, tasks.getChildCount());
        assertEquals("1", text(R.id.video));
        // The external host never answers, so the test only checks that a download for that URL is
        // running and never waits for it to finish.
        waitUntil(() -> DownloadHelper.isDownloadingUrl("https://video.example/other.mp4"));

        // A tapped video (its source rewritten to .123 by the page) can be watched or saved.
        browser.get().onWindowFocusChanged(true);
        // A tapped .123 source opens the video dialog; Watch hands the player the .mp4 URL.
        alert(url("/clip.123"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch).performClick();
        assertEquals(url("/clip.mp4"), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // The clock moves on a second before the next tapped alert, as it does before every later
        // tap in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alert(url("/clip.mp4"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> "Video is saved".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(DownloadHelper.getVideosDir(app), "clip.mp4");
        assertEquals("a short clip", read(saved));
        assertEquals(List.of(saved.getAbsolutePath()), MediaStoreRows.paths("video"));

        // Found again on a page, the saved video is a finished download, not a task; it still counts.
        alert("{\"videos\":[{\"videoPath\":\"" + url("/clip.123") + "\",\"thumbPath\":\"" + url("/clip.jpg") + "\"}]}");
        assertTrue(WebviewActivity.videoItems.isEmpty());
        DownloadRecord done = DownloadHelper.downloads.get(DownloadHelper.downloads.size() - 1);
        assertEquals(url("/clip.mp4"), done.getFileUrl());
        // State 4 is the value the browser gives a record for a video already saved.
        assertEquals(4, done.getState());
        // The record's local path is set to the thumbnail URL from the report.
        assertEquals(url("/clip.jpg"), done.getLocalPath());
        // The counter stays at 1 even though the task list is now empty, so finished downloads
        // found on the page still count.
        assertEquals("1", text(R.id.video));
    }

    @Test
    public void aVideoSavedInAPickedFolderIsNoTaskWhenThePageReportsItAgain() throws Exception {
        // The same save and report as above, with a user-picked storage folder instead of the
        // default.
        File folder = pickedFolder();
        browser.get().onWindowFocusChanged(true);
        alert(url("/clip.mp4"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> "Video is saved".equals(ShadowToast.getTextOfLatestToast()));
        // Inside the picked folder, videos go under InstaSaver/videos.
        assertEquals("a short clip", read(new File(folder, "InstaSaver/videos/clip.mp4")));

        alert("{\"videos\":[{\"videoPath\":\"" + url("/clip.123") + "\",\"thumbPath\":\"null\"}]}");
        assertTrue(WebviewActivity.videoItems.isEmpty());
        assertEquals("1", text(R.id.video));
    }

    @Test
    public void aBadUrlOrAFailedDownloadSavesNothing() throws Exception {
        browser.get().onWindowFocusChanged(true);
        // A relative path fails at once with an Invalid url toast, before any notification is
        // posted.
        alert("/a.jpg");
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
        assertEquals("Invalid url", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This path is not served, so the request fails and nothing is written or recorded
        // anywhere.
        alert(url("/gone.jpg"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
        waitUntil(() -> "Invalid url or no working internet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(new File(DownloadHelper.getPhotosDir(app), "gone.jpg").exists());
        assertTrue(MediaStoreRows.paths("images").isEmpty());
        assertTrue(DownloadHelper.loadStoragePaths(new DatabaseHelper(app)).isEmpty());

        // A picture whose answer breaks off midway leaves no part behind; tapped again, it is saved whole.
        byte[] picture = "picture four ".repeat(300).getBytes();
        // Four answers for two taps: the test expects each save to make two requests. The second
        // answer of the first pair drops the connection midway through the body.
        MockWebServer breaking = new MockWebServer();
        breaking.enqueue(new MockResponse().setBody(new Buffer().write(picture)));
        breaking.enqueue(new MockResponse().setBody(new Buffer().write(picture))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        breaking.enqueue(new MockResponse().setBody(new Buffer().write(picture)));
        breaking.enqueue(new MockResponse().setBody(new Buffer().write(picture)));
        File saved = new File(DownloadHelper.getPhotosDir(app), "pic4.jpg");
        // Taps are paired in order with the toast each must give: first the failure, then the
        // success.
        for (String toast : List.of("Invalid url or no working internet", "Photo is saved")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int toasts = ShadowToast.shownToastCount();
            alert(breaking.url("/pic4.jpg").toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
            waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // The whole 3900 bytes are on disk and there is a single media row, so the broken attempt
        // left no partial file or row behind.
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        assertEquals(List.of(saved.getAbsolutePath()), MediaStoreRows.paths("images"));
        breaking.shutdown();
    }

    /**
     * Calls the chrome client's alert handler the way the page's script would. The answer is
     * captured in an array because the lambda can only write to an effectively final variable.
     */
    private void alert(String message) {
        boolean[] confirmed = {false};
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // The handler must return true, meaning it took the alert, and must also confirm the
        // result; otherwise the page's script would keep waiting.
        assertTrue(client.onJsAlert(webView, webView.getUrl(), message, new JsResult(result -> confirmed[0] = result.getResult())));
        assertTrue("alert confirmed", confirmed[0]);
    }

    /**
     * A checked box counts as ticked only while it is shown, so the state of hidden boxes is
     * ignored.
     */
    private static boolean ticked(RecyclerView cells, int position) {
        ToggleButton box = cells.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox1);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    private String text(int id) {
        return ((TextView) browser.get().findViewById(id)).getText().toString();
    }

    /**
     * Builds absolute URLs on the local server, so the browser fetches from it and from no real
     * host.
     */
    private String url(String path) {
        return media.url(path).toString();
    }

    /**
     * Files are read as UTF-8 so they can be compared with the ASCII bodies the server sent.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
