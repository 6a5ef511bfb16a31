/*
 * Drives the path from a copied link to the history and the saved files under Robolectric. A
 * MockWebServer answers post pages, a second one serves the media bytes, and each test puts text
 * on the clipboard, then waits on files, media store rows, notifications and the shared
 * DownloadHelper.posts list. The @Before method builds the media server first because the page
 * dispatcher reads its URLs. The service is switched through the SWService switch, and each click
 * is followed by runStartedServices so the started service actually runs.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

/** A copied post link is fetched, listed in the history and, with the service on, saved. */
public class ClipboardFetchTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer media;
    private MockWebServer instagram;
    private MainActivity main;

    @Before
    public void servePostsAndOpenTheMainScreen() throws Exception {
        // The expected lengths below come from this map: "photo one", "photo two" and "video two"
        // are 9 bytes each. /cover2.jpg and /anna.jpg are not in the map.
        media = media(Map.of("/photo1.jpg", "photo one".getBytes(), "/photo2.jpg", "photo two".getBytes(),
                "/video2.mp4", "video two".getBytes()));
        instagram = instagram();
        instagram.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query is stripped before matching, so links that differ only in their igshid
                // reach the same case.
                switch (request.getPath().replaceAll("\\?.*", "")) {
                    case "/p/single/":
                        return page("\"display_url\":\"" + media.url("/photo1.jpg") + "\",\"is_video\":false");
                    case "/p/again/":
                        return page("\"display_url\":\"" + media.url("/photo2.jpg") + "\",\"is_video\":false");
                    case "/p/pair/":
                        // The pair page has a top-level photo plus a sidecar with a photo child
                        // and a video child, whose display image is /cover2.jpg.
                        return page("\"display_url\":\"" + media.url("/photo2.jpg") + "\",\"is_video\":false,"
                                + "\"edge_sidecar_to_children\":{\"edges\":["
                                + "{\"node\":{\"display_url\":\"" + media.url("/photo2.jpg") + "\",\"is_video\":false}},"
                                + "{\"node\":{\"display_url\":\"" + media.url("/cover2.jpg") + "\",\"is_video\":true,\"video_url\":\"" + media.url("/video2.mp4") + "\"}}]}");
                    default:
                        // Any other path, such as /p/missing/, gets a 500, so its fetch fails.
                        return new MockResponse().setResponseCode(500);
                }
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();
    }

    @After
    public void stopServers() throws Exception {
        instagram.shutdown();
        media.shutdown();
    }

    @Test
    public void copiedPostsAreListedAndSavedWhileTheServiceIsOn() throws Exception {
        main.findViewById(R.id.SWService).performClick();
        runStartedServices();
        assertTrue(DownloadHelper.isServiceEnabled(app));
        // Turning the switch on must set the stored flag, show the toast and post a notification
        // under id 1001 titled "InstaSaver".
        assertEquals("InstaSaver service started", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("InstaSaver", shadowOf(notifications).getNotification(1001).extras.getString("android.title"));

        File photos = DownloadHelper.getPhotosDir(app);
        File videos = DownloadHelper.getVideosDir(app);
        copy("https://www.instagram.com/p/single/");
        // Both conditions are needed, because the 9-byte file alone does not show that its images
        // row was written.
        waitUntil(() -> new File(photos, "photo1.jpg").length() == 9 && MediaStoreRows.paths("images").size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.RLPostExist).getVisibility());
        assertEquals("anna", ((TextView) main.findViewById(R.id.TVUsername)).getText().toString());

        copy("https://www.instagram.com/p/pair/");
        waitUntil(() -> new File(videos, "video2.mp4").length() == 9 && new File(photos, "photo2.jpg").length() == 9
                && MediaStoreRows.paths("video").size() == 1 && MediaStoreRows.paths("images").size() == 2);
        // Newest first: the pair's children are added one after the other at the top.
        assertEquals(3, DownloadHelper.posts.size());
        // Index 0 is the video child. A photo post keeps "Not Video" as its video URL, which is
        // how index 1 is recognised as the photo.
        assertEquals(media.url("/video2.mp4").toString(), DownloadHelper.posts.get(0).getVideoUrl());
        assertEquals("Not Video", DownloadHelper.posts.get(1).getVideoUrl());
        assertEquals(media.url("/photo1.jpg").toString(), DownloadHelper.posts.get(2).getDisplaySrc());
        // There is one stored path per saved file: photo1.jpg, photo2.jpg and video2.mp4.
        assertEquals(3, DownloadHelper.loadStoragePaths(new DatabaseHelper(app)).size());
        // The pair's two downloads share one notification when they start in the same millisecond.
        waitUntil(() -> completed() >= 2 && notified("Downloading Picture") + notified("Downloading Video") == 0);

        // The history is kept: a new start of the main screen lists the same three posts.
        DownloadHelper.posts.clear();
        // The fresh activity refills the emptied list from the database, which shows the history
        // outlives the in-memory list.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, DownloadHelper.posts.size());

        main.findViewById(R.id.SWService).performClick();
        runStartedServices();
        assertFalse(DownloadHelper.isServiceEnabled(app));
        // Turning the switch off clears the flag and removes notification 1001.
        assertNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void withAPickedFolderPostsAreSavedIntoItsTreeOnce() throws Exception {
        File folder = pickedFolder();
        main.findViewById(R.id.SWService).performClick();
        runStartedServices();
        copy("https://www.instagram.com/p/pair/");
        // The pair saves one photo and one video, so one row of each kind is expected.
        waitUntil(() -> MediaStoreRows.paths("video").size() == 1 && MediaStoreRows.paths("images").size() == 1);
        assertEquals("video two", read(new File(folder, "InstaSaver/videos/video2.mp4")));
        assertEquals("photo two", read(new File(folder, "InstaSaver/photos/photo2.jpg")));
        // With a tree picked, the video row holds the tree's document URI instead of a file path.
        // The path Pictures/InstaSaver/videos/video2.mp4 is percent-encoded, with %3A for the
        // colon and %2F for each slash.
        assertEquals(TREE + "/document/primary%3APictures%2FInstaSaver%2Fvideos%2Fvideo2.mp4", MediaStoreRows.paths("video").get(0));

        // Another post with the same photo finds it in the tree and saves nothing more.
        long before = completed();
        copy("https://www.instagram.com/p/again/");
        // One more completion notification marks the /p/again/ post as handled. The listing then
        // shows no second file.
        waitUntil(() -> completed() == before + 1);
        assertEquals(List.of("photo2.jpg"), List.of(new File(folder, "InstaSaver/photos").list()));
    }

    @Test
    public void aSaveThatBreaksOffLeavesNoPartAndTheNextCopySavesItWhole() throws Exception {
        // 300 repeats of the 10-character "photo one " give 3000 bytes. A disconnect during the
        // body therefore cuts the transfer partway.
        byte[] photo = "photo one ".repeat(300).getBytes();
        AtomicInteger requests = new AtomicInteger();
        AtomicBoolean breaking = new AtomicBoolean(true);
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /photo1.jpg requests are counted. Anything else, including /anna.jpg, gets
                // a 404.
                if (!request.getPath().equals("/photo1.jpg")) return new MockResponse().setResponseCode(404);
                requests.incrementAndGet();
                return breaking.get() ? new MockResponse().setBody(new Buffer().write(photo))
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : new MockResponse().setBody(new Buffer().write(photo));
            }
        });
        main.findViewById(R.id.SWService).performClick();
        runStartedServices();
        copy("https://www.instagram.com/p/single/?igshid=aaa111");
        // At least two requests for the photo must have been cut before the network comes back.
        waitUntil(() -> requests.get() >= 2);
        Thread.sleep(1000); // the save's answer breaks off
        breaking.set(false);
        // A different igshid changes the clipboard text, so the copy is not taken as a repeat. The
        // dispatcher still serves the same page.
        copy("https://www.instagram.com/p/single/?igshid=bbb222");
        waitUntil(() -> completed() == 1);
        // The file must equal all 3000 bytes, so the cut attempt left nothing for the second one
        // to append to or stop short of.
        assertArrayEquals(photo, Files.readAllBytes(new File(DownloadHelper.getPhotosDir(app), "photo1.jpg").toPath()));
    }

    @Test
    public void onlyNewPostLinksThatLoadReachTheHistory() throws Exception {
        // Plain text and a non-post link must not reach the server. Only /p/missing/ does, and its
        // 500 leaves the list empty.
        copy("not a link");
        copy("https://www.instagram.com/explore/");
        copy("https://www.instagram.com/p/missing/");
        // The pause lets any wrongly sent request arrive first. The count would then stay above
        // one and the wait would fail rather than pass early.
        Thread.sleep(500);
        waitUntil(() -> instagram.getRequestCount() == 1);
        assertEquals(0, DownloadHelper.posts.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LLPostNotExist).getVisibility());

        // With the service off the post is listed but not saved, and a second copy fetches nothing.
        copy("https://www.instagram.com/p/single/");
        waitUntil(() -> DownloadHelper.posts.size() == 1);
        copy("https://www.instagram.com/p/single/");
        Thread.sleep(500);
        // Two requests in all means the repeated copy of the same link fetched nothing.
        waitUntil(() -> instagram.getRequestCount() == 2);
        assertEquals(1, DownloadHelper.posts.size());
        assertFalse(new File(DownloadHelper.getPhotosDir(app), "photo1.jpg").exists());
    }

    @Test
    public void onePostCopiedUnderTwoLinksIsListedOnceAfterARestart() throws Exception {
        copy("https://www.instagram.com/p/single/?igshid=aaa111");
        waitUntil(() -> DownloadHelper.posts.size() == 1);
        copy("https://www.instagram.com/p/single/?igshid=bbb222");
        // Both links are listed during the session because their texts differ.
        waitUntil(() -> DownloadHelper.posts.size() == 2);

        // The start's DELETE of the repeated row is refused by SQLite; the history loads anyway.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the restart the two rows of one post load as one.
        assertEquals(1, DownloadHelper.posts.size());
        assertEquals("anna", text(restarted, R.id.TVUsername));
    }

    @Test
    public void theServiceComesBackAfterAnUpdateWhenItWasOn() throws Exception {
        DownloadHelper.setServiceEnabled(app, true);
        // With the stored flag set and a vCode of 1 in the default preferences file,
        // MainActivity's start queues two services. The first is skipped below.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("vCode", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).getNextStartedService();
        Intent restart = shadowOf(app).getNextStartedService();
        // The second started service carries the start-foreground action, so the service comes
        // back.
        assertEquals("wonder.instasaver.foregroundservice.action.startforeground", restart.getAction());
    }

    /**
     * Tests compare this count against an earlier value to detect one new save.
     */
    private long completed() {
        return notified("Download Completed");
    }

    /**
     * Counts the notifications the shadow manager holds whose "android.title" extra equals the
     * given title.
     */
    private long notified(String title) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString("android.title"))).count();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Sets the primary clip as plain text under the label "link". The app reacts to the clip
     * change.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /**
     * Wraps the given JSON fields in the page shape the app parses: window._sharedData with
     * entry_data.PostPage[0].graphql.shortcode_media, owner anna, and a profile picture on the
     * media server. this.media is needed because the parameter named media hides the field.
     */
    private MockResponse page(String media) {
        return new MockResponse().setBody("<html><head><script type=\"text/javascript\">window._sharedData = "
                + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"username\":\"anna\","
                + "\"profile_pic_url\":\"" + this.media.url("/anna.jpg") + "\"}," + media + "}}}]}};</script></head><body></body></html>");
    }
}
