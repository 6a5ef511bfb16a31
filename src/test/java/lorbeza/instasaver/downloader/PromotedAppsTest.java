/*
 * Checks how MainActivity fetches promoted apps from a mock promotion server, stores them in the
 * SHARE_TARGET table and mixes them into the history list. answering installs a dispatcher that
 * serves whatever body its reference holds when a request arrives. app builds one JSON entry whose
 * icon and banner live on a separate media server. start builds the activity and waits for a
 * background task to finish. storedTargets reads the table back, so each test can count what an
 * answer stored.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

public class PromotedAppsTest extends AppTestCase {

    /**
     * The link prefix for each promoted app; the package id is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MainActivity and lets its AppPromoTask get the promotion server's answer and deliver it. */
    private static MainActivity start() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed count is read before the activity starts, so any rise afterwards means a
        // background task has finished since then.
        long done = pool.getCompletedTaskCount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> pool.getCompletedTaskCount() > done);
        return main;
    }

    /** The promotion server answers every request with the body set last. */
    private static AtomicReference<String> answering(MockWebServer promotions) {
        AtomicReference<String> body = new AtomicReference<>();
        promotions.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read on every request, so a test can change the answer between
                // starts without installing a new dispatcher.
                return new MockResponse().setBody(body.get());
            }
        });
        return body;
    }

    private int storedTargets() {
        // Counts the rows through a fresh DatabaseHelper, and closes the cursor after counting.
        Cursor cursor = new DatabaseHelper(app).rawQuery("SELECT * FROM SHARE_TARGET");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** A promoted app as the server lists it, its icon and banner on the media server. */
    private static String app(String name, String pkg, MockWebServer media) {
        return "{\"name\":\"" + name + "\",\"link\":\"" + STORE + pkg + "\",\"icon\":\"" + media.url("/" + name + "-icon.png")
                + "\",\"imageurl\":\"" + media.url("/" + name + "-banner.png") + "\"}";
    }

    @Test
    public void promotedAppsAreStoredAndShownAmongTheHistoryRows() throws Exception {
        // The media server serves no files here. Only its recorded requests are used, to see which
        // images the rows asked for.
        MockWebServer media = media(Map.of());
        MockWebServer promotions = promotions();
        // One of the three apps carries this app's own package. Only two rows end up stored, so
        // that entry is skipped.
        answering(promotions).set("{\"success\":1,\"apps\":[" + app("One", "com.one", media) + ","
                + app("Self", app.getPackageName(), media) + "," + app("Two", "com.two", media) + "]}");
        // Four ordinary posts, user1 to user4, are added for the promotions to be placed among.
        for (int i = 1; i <= 4; i++) {
            addPost("user" + i, media.url("/" + i + ".jpg").toString(), "Not Video");
        }

        start();
        assertEquals("/ads/ad_gifts.php?tableName=advanced", promotions.takeRequest().getPath());
        assertEquals(2, storedTargets());

        // Loaded again: the promo rows stand at the third and the sixth place.
        MainActivity main = start();
        assertEquals(2, storedTargets());
        assertEquals(6, DownloadHelper.posts.size());
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = ((TextView) historyRow(main, i).findViewById(R.id.TVUsername)).getText().toString();
        }
        assertEquals("user4 user3 One user2 user1 Two", String.join(" ", shown));

        // Each promo row shows its banner and icon.
        Set<String> loaded = new HashSet<>();
        // Recorded requests are drained with a 1 ms poll until all four image paths have been
        // seen, in any order.
        waitUntil(() -> {
            for (RecordedRequest request; (request = takeRequest(media)) != null; ) {
                loaded.add(request.getPath());
            }
            return loaded.containsAll(Set.of("/One-banner.png", "/One-icon.png", "/Two-banner.png", "/Two-icon.png"));
        });

        // The button opens the store app's page, or the http store page when no store app answers.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.one");
        viewable(web);
        historyRow(main, 2).findViewById(R.id.button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(web, opened.getData());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri market = Uri.parse("market://details?id=com.two");
        viewable(market);
        historyRow(main, 5).findViewById(R.id.button).performClick();
        assertEquals(market, shadowOf(main).getNextStartedActivity().getData());
        promotions.shutdown();
        media.shutdown();
    }

    /**
     * Returns null when nothing is queued within a millisecond, which ends the drain loop instead
     * of blocking it.
     */
    private static RecordedRequest takeRequest(MockWebServer server) {
        try {
            return server.takeRequest(1, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void failedOrWrongAnswersStoreNothing() throws Exception {
        MockWebServer promotions = promotions();
        AtomicReference<String> answer = answering(promotions);
        for (int i = 1; i <= 4; i++) {
            addPost("user" + i, "http://localhost:1/" + i + ".jpg", "Not Video");
        }
        // A well-formed list with success 0 is still ignored.
        answer.set("{\"success\":0,\"apps\":[" + app("One", "com.one", promotions) + "]}");
        start();
        assertEquals(0, storedTargets());
        // A body that is not JSON also stores nothing, and the list keeps just the four posts with
        // no promotion rows.
        answer.set("<html>not json</html>");
        start();
        assertEquals(0, storedTargets());
        assertEquals(4, DownloadHelper.posts.size());
        promotions.shutdown();
    }
}
