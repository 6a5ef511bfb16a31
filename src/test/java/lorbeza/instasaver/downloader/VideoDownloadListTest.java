/*
 * Walks a video from the browser's reported list through the download service into the downloads
 * list, against a local MockWebServer serving a fixed 24 MB random file. Each test goes through
 * handOverFromTasks to reach a Connecting row, starts the service, then drives the row's button
 * and reads its status, size and progress. The dispatcher's state, set by a test before the
 * service runs, shapes the answers: slow throttles them, failingRequest turns one request into an
 * error, held stalls other.mp4, and ranges records every Range header for later checks.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.VideoListActivity;
import lorbeza.instasaver.downloader.activities.ViewVideoActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.gallery.DetectedVideosFragment;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

/** A video from the browser's TASKS tab is downloaded in the DOWNLOADS list: progress, pause, resume, open. */
public class VideoDownloadListTest extends AppTestCase {
    /** 24 MB: past 21.5 MB the progress (bytes * 100) no longer fits an int. */
    private static final int SIZE = 24 * 1048576;
    /**
     * A slow answer comes in bursts of 7.5 MB 1.2 s apart; the download reports at most once a
     * second, so at the bursts' starts: 7.5 MB (its baseline), 15 MB (Downloading), 22.5 MB.
     */
    private static final int BURST = SIZE / 16 * 5;
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] video = new byte[SIZE];
    /** The Range header of each request, "none" when it sent none. */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Counts requests to both files, so failingRequest is a position in their arrival order,
     * starting at 1.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Zero by default, a count the requests never reach because the first one is numbered 1.
     */
    private volatile int failingRequest;
    private volatile boolean slow;
    /** While set, the server holds its answers for other.mp4. */
    private volatile CountDownLatch held;
    private MockWebServer media;
    private ActivityController<WebviewActivity> browser;
    private ActivityController<VideoListActivity> list;
    private File saved;

    @Before
    public void serveTheVideo() throws Exception {
        // Seeded, so every run serves the same bytes, and the whole-file compare after a resume
        // catches a wrong offset.
        new Random(7).nextBytes(video);
        media = new MockWebServer();
        // The video's server answers a Range request with the rest of the file, as a CDN does.
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                try {
                    // The wait comes before the request is recorded or counted, so a held request
                    // shows in ranges only once it is released.
                    if (held != null && request.getPath().equals("/other.mp4")) held.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                ranges.add(range == null ? "none" : range);
                if (requests.incrementAndGet() == failingRequest) {
                    return new MockResponse().setResponseCode(500);
                }
                // Only the open-ended form bytes=N- is expected: stripping every non-digit from
                // bytes=7864320- leaves 7864320, the first byte sent, and the 206 body runs from
                // there to the end.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(video, from, SIZE - from));
                // throttleBody sends BURST bytes, then waits 1.2 s before the next, so 24 MB take
                // four bursts.
                return slow ? response.throttleBody(BURST, 1200, TimeUnit.MILLISECONDS) : response;
            }
        });
        media.start();
        // The task's URL ends in clip.123, yet this file name, like the row name checked in
        // handOverFromTasks, is clip.mp4.
        saved = new File(DownloadHelper.getVideosDir(app), "clip.mp4");
    }

    @After
    public void closeTheScreens() throws Exception {
        // list is set only when the hand-over reached the list screen, and browser is set before
        // it, so both controllers exist here.
        if (list != null) {
            list.pause().stop().destroy();
            browser.stop().destroy();
        }
        media.shutdown();
    }

    @Test
    public void aTaskDownloadsToCompleteAndOpens() throws Exception {
        handOverFromTasks();
        runStartedServices();
        waitUntil(() -> "Complete".equals(text(R.id.tvStatus)));
        assertEquals("Open", text(R.id.btnAction));
        assertEquals(100, ((ProgressBar) row(R.id.pbDownload)).getProgress());
        // The byte compare proves the whole body reached the file; the next checks show it was
        // also registered in the media store and in the app's database of saved paths.
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals(List.of(saved.getPath()), MediaStoreRows.paths("video"));
        assertEquals(saved.getPath(), DownloadHelper.loadStoragePaths(new DatabaseHelper(app)).get(0).getPath());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Download Complete".equals(n.extras.getString(Notification.EXTRA_TEXT))));

        row(R.id.btnAction).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("pos", -1));
        // Building the viewer from the intent the button sent checks that its extras are enough to
        // find the file.
        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, open).setup().get();
        assertEquals(saved.getPath(), shadowOf((VideoView) player.findViewById(R.id.vvScreen)).getVideoPath());
    }

    @Test
    public void aPausedDownloadResumesFromTheBytesOnDisk() throws Exception {
        slow = true;
        handOverFromTasks();
        runStartedServices();
        // Waiting for Downloading rather than any progress means at least one report after the
        // first burst has reached the row.
        waitUntil(() -> "Downloading".equals(text(R.id.tvStatus)));
        assertTrue(row(R.id.btnAction).isEnabled());
        assertTrue(text(R.id.tvSpeed).endsWith("/kbps"));
        assertTrue(((ProgressBar) row(R.id.pbDownload)).getProgress() > 0);

        // The user looks at the browser again, whose page reports its videos once more; its look
        // for saved files closes the database handle the download writes its progress through.
        list.pause();
        browser.resume();
        alert();
        browser.pause();
        list.resume();

        // The button still reads Pause, so the row kept its state through the round trip to the
        // browser.
        assertEquals("Pause", text(R.id.btnAction));
        row(R.id.btnAction).performClick();
        waitUntil(() -> "Paused".equals(text(R.id.tvStatus)));
        assertEquals("Resume", text(R.id.btnAction));
        long onDisk = saved.length();
        // The pause must land after the third burst: past Integer.MAX_VALUE / 100 bytes, onDisk *
        // 100 no longer fits an int.
        assertTrue(onDisk > Integer.MAX_VALUE / 100 && onDisk < SIZE);
        // Computed in long: with 23,592,960 bytes on disk, 2,359,296,000 / 25,165,824 gives 93,
        // while the same product in int would wrap to a negative number.
        assertEquals((int) (onDisk * 100 / SIZE), ((ProgressBar) row(R.id.pbDownload)).getProgress());
        assertEquals(DownloadHelper.formatSizes((int) onDisk, SIZE), text(R.id.tvSize));

        slow = false;
        row(R.id.btnAction).performClick();
        runStartedServices();
        waitUntil(() -> "Complete".equals(text(R.id.tvStatus)));
        // The last request must start where the file on disk ends, showing the resume appended
        // instead of starting over; the full compare then shows the joined bytes are right.
        assertEquals("bytes=" + onDisk + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals(List.of(saved.getPath()), MediaStoreRows.paths("video"));
    }

    @Test
    public void inAPickedFolderAPausedDownloadResumesIntoItsDocument() throws Exception {
        // In a picked folder the download goes to a document under that folder, so the lengths
        // below are read from that file.
        File document = new File(pickedFolder(), "InstaSaver/videos/clip.mp4");
        slow = true;
        handOverFromTasks();
        runStartedServices();
        waitUntil(() -> "Downloading".equals(text(R.id.tvStatus)));
        row(R.id.btnAction).performClick();
        waitUntil(() -> "Paused".equals(text(R.id.tvStatus)));
        long inDocument = document.length();
        assertTrue(inDocument > 0 && inDocument < SIZE);

        slow = false;
        row(R.id.btnAction).performClick();
        runStartedServices();
        waitUntil(() -> "Complete".equals(text(R.id.tvStatus)));
        assertEquals("bytes=" + inDocument + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(video, Files.readAllBytes(document.toPath()));
    }

    @Test
    public void aServerErrorFailsAndTryAgainGoesOn() throws Exception {
        // The size is read, then the download itself meets a server error.
        failingRequest = 2;
        handOverFromTasks();
        runStartedServices();
        waitUntil(() -> "Failed".equals(text(R.id.tvStatus)));
        assertEquals("Try Again", text(R.id.btnAction));
        // A failed download leaves nothing in the media store.
        assertTrue(MediaStoreRows.paths("video").isEmpty());

        // A user taps only a button shown and enabled.
        assertTrue(row(R.id.btnAction).isShown() && row(R.id.btnAction).isEnabled());
        row(R.id.btnAction).performClick();
        runStartedServices();
        waitUntil(() -> "Complete".equals(text(R.id.tvStatus)));
        // Three requests in all: the size read, the failed download, and Try Again, which asks
        // from byte 0 with a Range header and reads no size again.
        assertEquals(List.of("none", "none", "bytes=0-"), ranges);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theServiceStaysInTheForegroundWhileASecondDownloadIsStillConnecting() throws Exception {
        handOverFromTasks();
        // On the TASKS tab, row 0 is now other.mp4, the one video left after clip.mp4 was handed
        // to the download.
        tab(VideoListActivity.tabLayout, 0).performClick();
        ShadowLooper.idleMainLooper();
        DetectedVideosFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDownload).performClick();
        tab(VideoListActivity.tabLayout, 1).performClick();
        waitUntil(() -> DownloadListFragment.recyclerView.findViewHolderForAdapterPosition(1) != null);
        assertEquals("other.mp4", text(1, R.id.tvName));

        // The latch is set only after both Download taps and before the service runs, so
        // other.mp4's requests stall while clip.mp4 finishes.
        held = new CountDownLatch(1);
        runStartedServices();
        waitUntil(() -> "Complete".equals(text(R.id.tvStatus)));
        Thread.sleep(500); // the finished download's thread ends
        ShadowLooper.idleMainLooper();
        // With row 1 still Connecting because its request is held, the service must keep its
        // foreground notification and must not have stopped.
        assertEquals("Connecting", text(1, R.id.tvStatus));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Downloading Task Running".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        assertNull(shadowOf(app).getNextStoppedService());

        held.countDown();
        waitUntil(() -> "Complete".equals(text(1, R.id.tvStatus)));
        // Only once the second download completes does the service stop.
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    /**
     * Main screen, browser, the page's videos alert, the list's TASKS tab and its Download; ends
     * on the DOWNLOADS tab with the new row, before the download service runs.
     */
    private void handOverFromTasks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the services the main screen started leaves the download service as the next
        // one peeked below.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.TVBrowse).performClick();
        browser = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        alert();
        browser.get().findViewById(R.id.btnVideo).performClick();
        Intent open = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());
        // Paused as it would be once the list covers it; the teardown then only stops and destroys
        // it.
        browser.pause();
        // visible() attaches the window, so the rows are laid out and isShown can be true.
        list = Robolectric.buildActivity(VideoListActivity.class, open).setup().visible();
        ShadowLooper.idleMainLooper();

        RecyclerView tasks = DetectedVideosFragment.recyclerView;
        View task = tasks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("clip.mp4", ((TextView) task.findViewById(R.id.tvName)).getText().toString());
        task.findViewById(R.id.btnDownload).performClick();
        // Waits for the Download tap to start a service; each test runs that service itself later.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // The downloaded video leaves the browser's list of reported videos, leaving only
        // other.mp4.
        assertEquals(List.of("other.mp4"), WebviewActivity.videoItems.stream().map(v -> new File(v.getVideoUrl()).getName()).toList());

        tab(VideoListActivity.tabLayout, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("clip.mp4", text(R.id.tvName));
        assertEquals("Connecting", text(R.id.tvStatus));
        // 0.00M/24.00M means nothing received yet out of 25,165,824 bytes, and the button stays
        // disabled while connecting.
        assertEquals("0.00M/24.00M", text(R.id.tvSize));
        assertFalse(row(R.id.btnAction).isEnabled());
    }

    /** The page's injected script reports its two videos. */
    private void alert() {
        WebView webView = (WebView) browser.get().findViewById(R.id.webView);
        // Two videos on the mock server, with the thumbnail path given as the string null;
        // other.mp4 serves the same bytes as clip.
        String message = "{\"videos\":[{\"videoPath\":\"" + media.url("/clip.123") + "\",\"thumbPath\":\"null\"},"
                + "{\"videoPath\":\"" + media.url("/other.mp4") + "\",\"thumbPath\":\"null\"}]}";
        // The message reaches the app as the page script's alert would, through the
        // WebChromeClient's onJsAlert; the JsResult ignores the answer.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), message, new JsResult(result -> { }));
    }

    private View row(int id) {
        // Row 0 of the DOWNLOADS list; findViewHolderForAdapterPosition returns null until the row
        // is laid out, so callers wait first.
        return DownloadListFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private String text(int id) {
        return text(0, id);
    }

    private String text(int position, int id) {
        return ((TextView) DownloadListFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
