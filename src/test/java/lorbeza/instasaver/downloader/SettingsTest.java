/*
 * Covers the Settings and Help screens under Robolectric. The first test walks through Settings:
 * it toggles the clipboard service by the switch and by its row while checking the foreground
 * notification. It then picks a save folder through the system picker, clears the history and
 * follows the remaining rows. The second test saves a post from the main screen into the picked
 * folder, and the third pages through Help and its Watch link. pickFolder plays the user's answer
 * to the picker, and post builds the single picture post that the tests store.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lorbeza.instasaver.downloader.activities.DemoActivity;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.SettingActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

/** The Settings screen (service switch, save folder, clear history, links) and Help. */
public class SettingsTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSwitchTheServiceChooseTheFolderAndClearTheHistory() throws Exception {
        // One stored post gives the history a row, so the later clearing has something to remove.
        DownloadHelper.insertPost(app, post("http://localhost/one.jpg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();
        assertEquals(1, rows(main));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Before any folder is picked, the path shown is InstaSaver under external storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/InstaSaver", text(settings, R.id.TVPath));

        // The switch and its row start the clipboard service in the foreground and stop it again.
        SwitchCompat serviceSwitch = (SwitchCompat) settings.findViewById(R.id.SWService);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        serviceSwitch.performClick();
        // Each toggle is followed by runStartedServices, so the service's start or stop takes
        // effect before the notification is checked.
        runStartedServices();
        assertTrue(DownloadHelper.isServiceEnabled(app));
        assertEquals("InstaSaver service started", ShadowToast.getTextOfLatestToast());
        // Notification 1001 is the service's ongoing notification, and it must carry the
        // foreground flag while the service runs.
        Notification ongoing = shadowOf(notifications).getNotification(1001);
        assertEquals("InstaSaver", ongoing.extras.getString("android.title"));
        assertTrue((ongoing.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // Tapping the LLService row flips the switch as well, so both controls always show one
        // state.
        settings.findViewById(R.id.LLService).performClick();
        runStartedServices();
        assertFalse(serviceSwitch.isChecked());
        assertFalse(DownloadHelper.isServiceEnabled(app));
        assertNull(shadowOf(notifications).getNotification(1001));
        settings.findViewById(R.id.LLService).performClick();
        runStartedServices();
        assertTrue(serviceSwitch.isChecked());
        assertTrue(DownloadHelper.isServiceEnabled(app));
        assertEquals("InstaSaver", shadowOf(notifications).getNotification(1001).extras.getString("android.title"));
        serviceSwitch.performClick();
        runStartedServices();
        assertFalse(DownloadHelper.isServiceEnabled(app));
        assertNull(shadowOf(notifications).getNotification(1001));

        // The system's folder picker answers with a tree the app may write to.
        pickFolder(settings);
        // After the pick, the current location is the tree URI itself, and the displayed path is
        // derived from that tree.
        assertEquals(TREE, DownloadHelper.getCurrentLocation(app));
        assertTrue(DownloadHelper.hasStoragePermission(app));
        assertEquals("/storage/primary/Pictures/InstaSaver", text(settings, R.id.TVPath));
        // The picker's result carries grant flags, which let the app persist its permission on the
        // tree.
        assertEquals(Uri.parse(TREE), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Clearing the history asks first; the main screen's list and header follow.
        settings.findViewById(R.id.LLClearHistory).performClick();
        AlertDialog dialog = latestSupportAlertDialog();
        assertEquals("Are you sure you want to clear download history?", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The history is cleared only after the positive button. Idling lets the work posted by
        // the click finish before the toast and the lists are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.LLPostNotExist).getVisibility());
        // A fresh MainActivity also shows no rows, so the history was removed from storage and not
        // only from the open list.
        assertEquals(0, rows(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // The other rows open their screens and the video; home goes back.
        settings.findViewById(R.id.LLDownload).performClick();
        assertEquals(MyDownloadsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.LLGuide).performClick();
        assertEquals(DemoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.LLBrowseInsta).performClick();
        assertEquals(WebviewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.LLYoutube).performClick();
        assertEquals(Uri.parse("vnd.youtube:lXxptsTIvqQ"), shadowOf(settings).getNextStartedActivity().getData());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Home finishes Settings instead of starting another screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSaveFromTheMainScreenLandsInThePickedFolder() throws Exception {
        // storageProvider returns the directory behind the document provider, so the saved file
        // can be read back as a plain file.
        File folder = storageProvider();
        MockWebServer media = media(Map.of("/one.jpg", "photo one".getBytes()));
        DownloadHelper.insertPost(app, post(media.url("/one.jpg").toString()));
        // MainActivity is created before the folder is picked, so the save must use the location
        // chosen later, not one read at startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pickFolder(settings);
        settings.finish();

        // Idling lets the finishing of Settings and any posted updates settle before the download
        // button is pressed.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.BTNDownload).performClick();
        waitUntil(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("photo one", new String(Files.readAllBytes(new File(folder, "InstaSaver/photos/one.jpg").toPath())));
        // The media store row holds the document URI under the tree, not a file path.
        assertEquals(TREE + "/document/primary%3APictures%2FInstaSaver%2Fphotos%2Fone.jpg", MediaStoreRows.paths("images").get(0));
        media.shutdown();
    }

    @Test
    public void helpShowsBothTabsAndWatchOpensTheVideo() throws Exception {
        DemoActivity help = Robolectric.buildActivity(DemoActivity.class).setup().get();
        TabLayout tabs = (TabLayout) help.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) help.findViewById(R.id.container);
        // The pager is laid out so its pages get positions that shownPage can compare with the
        // scroll offset.
        layOut(pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Auto Download", tabs.getTabAt(0).getText().toString());
        assertEquals("Batch Download", tabs.getTabAt(1).getText().toString());
        // Both pages contain LLAuto and LLBatch, and each page shows one of them and hides the
        // other.
        assertEquals(View.VISIBLE, shownPage(pager).findViewById(R.id.LLAuto).getVisibility());
        assertEquals(View.GONE, shownPage(pager).findViewById(R.id.LLBatch).getVisibility());
        tab(tabs, 1).performClick();
        // Time is advanced so the pager's scroll to the second page completes before the shown
        // page is read.
        frames(pager, 1000);
        assertEquals(View.VISIBLE, shownPage(pager).findViewById(R.id.LLBatch).getVisibility());
        assertEquals(View.GONE, shownPage(pager).findViewById(R.id.LLAuto).getVisibility());

        // Without the YouTube app, Watch opens the video's web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=lXxptsTIvqQ"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler("com.example.browser"));
        shadowOf(help).clickMenuItem(R.id.Watch);
        assertEquals(web.getData(), shadowOf(help).getNextStartedActivity().getData());
        // With it, Watch opens the video in the app.
        Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:lXxptsTIvqQ"));
        // Once an app handles the vnd.youtube URI, Watch opens that URI in preference to the web
        // page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(youtube, handler("com.google.android.youtube"));
        shadowOf(help).clickMenuItem(R.id.Watch);
        assertEquals(youtube.getData(), shadowOf(help).getNextStartedActivity().getData());
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    /** The page of the pager that is on screen. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as shown when its horizontal span contains the pager's scroll offset.
            // If no child matches, the call fails.
            if (page.getLeft() <= pager.getScrollX() && pager.getScrollX() < page.getRight()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Another app's activity that handles an intent. */
    private static ResolveInfo handler(String packageName) {
        // A package name and an activity name are enough for the package manager shadow to list
        // this as a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /** Opens the system's folder picker from Settings and answers it with TREE, as the user does. */
    private static void pickFolder(SettingActivity settings) {
        settings.findViewById(R.id.LLChangeFolderLocation).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The activity must start the picker with request code 42, since the result is delivered
        // back under that code.
        assertEquals(42, picker.requestCode);
        // The result carries read and write grant flags, as the system picker adds them.
        // Persisting the tree permission checked later relies on these flags.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    /** The rows the main screen's history list holds. */
    private static int rows(MainActivity main) {
        // Counts the adapter's items, not the views on screen, so the count does not depend on
        // layout.
        return ((RecyclerView) main.findViewById(R.id.RVPostList)).getAdapter().getItemCount();
    }

    private static Post post(String photo) {
        Post post = new Post();
        post.setUsername("anna");
        post.setCaption("caption");
        post.setDisplaySrc(photo);
        // Passes the same "Not Video" value that the other tests pass for picture posts. The photo
        // URL also serves as the profile picture.
        post.setVideoUrl("Not Video");
        post.setProfilePic(photo);
        post.setPostUrl("https://www.instagram.com/p/one/");
        return post;
    }
}
