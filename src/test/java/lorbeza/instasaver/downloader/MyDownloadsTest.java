/*
 * Drives the My Downloads screen under Robolectric from start to finish. Each test saves files
 * into the photo and video folders or a picked document folder, then opens MyDownloadsActivity. It
 * waits for the grids of SavedPicturesFragment and SavedVideosFragment to bind their rows, then
 * taps, long-presses and clicks menu items. It checks the intents started, the dialogs and toasts,
 * the files on disk, the stored rows and the media store. act, confirm and shareAndRepost are the
 * shared gestures. The steps inside one test build on each other, because each reads the grid
 * positions and the selection that the step before left.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.SettingActivity;
import lorbeza.instasaver.downloader.activities.ViewImageActivity;
import lorbeza.instasaver.downloader.activities.ViewVideoActivity;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.gallery.SavedVideosFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

/** My Downloads lists the saved pictures and videos and acts on them. */
public class MyDownloadsTest extends AppTestCase {
    /**
     * The Robolectric application, used to find the save folders, the content resolver and the
     * wallpaper manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedPicturesAreListedOpenedSharedDeletedAndHidden() throws Exception {
        // The pictures are saved in the order a, b, c, so c is the newest. The grid positions 0, 1
        // and 2 used below map to c, b and a.
        File photos = DownloadHelper.getPhotosDir(app);
        File a = save(photos, "a.jpg", "image/*");
        File b = save(photos, "b.png", "image/*");
        File c = save(photos, "c.gif", "image/*");
        File video = save(DownloadHelper.getVideosDir(app), "v.mp4", "video/*");

        // Opened from the main screen's menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item only records the intent it starts. That intent is handed to a new
        // MyDownloadsActivity by hand, because Robolectric does not launch started activities
        // itself.
        shadowOf(main).clickMenuItem(R.id.action_download);
        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = grid(SavedPicturesFragment.instance.getView());
        // The grid fills after the activity is set up. The test waits until the third row is bound
        // before it reads positions or the item list.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // Newest first.
        assertEquals(List.of(c.getPath(), b.getPath(), a.getPath()), labels(SavedPicturesFragment.pictures));
        // The stored rows keep the order in which the files were saved, and the video is included.
        // The grid shows the newest first and pictures only.
        assertEquals(List.of(a.getPath(), b.getPath(), c.getPath(), video.getPath()), storedPaths());

        // Tap: the picture viewer at that position.
        thumb(grid, 1).performClick();
        // Position 1 is b, the middle picture. The picture viewer receives only that index and no
        // path.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        // Long press: Share, Repost and Set as wallpaper the newest picture.
        assertEquals("image/*", shareAndRepost(activity, grid, c).getType());
        // Position 0 is still c. The toast appears only once the wallpaper is set, so waiting for
        // it comes before the bitmap check.
        act(grid, 0, "Set as wallpaper");
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Delete, confirmed: file, PATH row and media entry gone, the grid follows.
        act(grid, 0, "Delete");
        // The delete waits on a confirmation dialog, and nothing is removed until its positive
        // button is pressed.
        confirm();
        // With c gone, two rows remain: position 1 exists and position 2 does not.
        waitUntil(() -> !c.exists() && grid.findViewHolderForAdapterPosition(1) != null && grid.findViewHolderForAdapterPosition(2) == null);
        assertEquals(List.of(a.getPath(), b.getPath(), video.getPath()), storedPaths());
        // The delete also reaches the media store's image entries, not only the folder and the
        // stored rows.
        assertFalse(MediaStoreRows.paths("images").contains(c.getPath()));

        // Select Multiple from b, then share the selection.
        act(grid, 0, "Select Multiple");
        // After the delete, position 0 is b. Select Multiple starts selection mode with b alone
        // selected, and Share sends that selection as one SEND_MULTIPLE intent wrapped in a
        // chooser whose title counts the items.
        shadowOf(activity).clickMenuItem(R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share 1 pictures using..", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent shareAll = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shareAll.getAction());
        // The stream holds the URI that provided(b) gives, not the file path.
        assertEquals(List.of(provided(b)), shareAll.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Hide without the folder-lock app: the install prompt, to its store page.
        shadowOf(activity).clickMenuItem(R.id.item_hide);
        // When the folder-lock app is absent, Hide shows an install prompt instead of a
        // confirmation. The prompt's rlDelete button opens the store page with a market URI.
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("FOLDER LOCK", ((TextView) install.findViewById(R.id.textView1)).getText().toString());
        install.findViewById(R.id.rlDelete).performClick();
        assertEquals(Uri.parse("market://details?id=calculator.folder.lock"), shadowOf(activity).getNextStartedActivity().getData());

        // With it: MOVE hands the file over and, on RESULT_OK, the row goes.
        installFolderLock();
        // The selection survives the install prompt, so this second Hide still covers b alone.
        shadowOf(activity).clickMenuItem(R.id.item_hide);
        confirm();
        // Confirming with the positive button asks for a move: doCut is true, and the paths travel
        // as plain strings, not as content URIs.
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY", lock.getAction());
        assertTrue(lock.getBooleanExtra("doCut", false));
        assertEquals("insta_pics", lock.getStringExtra("type"));
        assertEquals(List.of(b.getPath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        // Only a RESULT_OK answer makes the activity drop b from the grid and from the stored
        // rows, which leaves a.
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, null);
        assertEquals(List.of(a.getPath()), labels(SavedPicturesFragment.pictures));
        assertEquals(List.of(a.getPath(), video.getPath()), storedPaths());

        // Select all, delete: the grid is empty and says so.
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        // Edit enters selection mode, and Select all then selects every picture, here just a.
        shadowOf(activity).clickMenuItem(R.id.item_selectall);
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        confirm();
        waitUntil(() -> !a.exists() && SavedPicturesFragment.pictures.isEmpty());
        assertEquals(List.of(video.getPath()), storedPaths());
        // Once the grid is empty, the tvLoading view is shown again and serves as the empty-state
        // text.
        assertEquals(View.VISIBLE, SavedPicturesFragment.instance.getView().findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void savedVideosAreListedPlayedSharedDeletedAndHidden() throws Exception {
        File videos = DownloadHelper.getVideosDir(app);
        // first, second and third are saved in that order, so the grid shows third, second, first.
        // p.jpg checks that work on the video tab leaves pictures alone.
        File first = save(videos, "first.mp4", "video/*");
        File second = save(videos, "second.mkv", "video/*");
        File third = save(videos, "third.mp4", "video/*");
        save(DownloadHelper.getPhotosDir(app), "p.jpg", "image/*");

        // Opened from Settings, on the VIDEOS tab.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The LLDownload row in Settings starts My Downloads through an intent, the same way the
        // main menu does.
        settings.findViewById(R.id.LLDownload).performClick();
        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Clicking the second tab switches the pager. Idling the main looper lets the switch and
        // the videos fragment's setup run before its grid is read.
        tab(activity.findViewById(R.id.tabs), 1).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = grid(SavedVideosFragment.instance.getView());
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);

        // Tap: the video viewer with the file and its index; play starts at the newest.
        thumb(grid, 1).performClick();
        // Position 1 is second. Unlike the picture viewer, the video viewer receives both the path
        // and the index.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(second.getPath(), viewer.getStringExtra("videoPath"));
        assertEquals(1, viewer.getIntExtra("index", -1));
        // Play starts from the newest video, third, whatever was tapped before it.
        shadowOf(activity).clickMenuItem(R.id.item_play);
        assertEquals(third.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));

        // Long press: Share and Repost the newest video.
        assertEquals("video/*", shareAndRepost(activity, grid, third).getType());

        // Delete it, confirmed.
        act(grid, 0, "Delete");
        confirm();
        waitUntil(() -> !third.exists() && grid.findViewHolderForAdapterPosition(1) != null && grid.findViewHolderForAdapterPosition(2) == null);
        // The stored rows keep save order, so p.jpg, saved last, stays after the two remaining
        // videos.
        assertEquals(List.of(first.getPath(), second.getPath(), DownloadHelper.getPhotosDir(app) + "/p.jpg"), storedPaths());
        assertEquals(List.of(first.getPath(), second.getPath()), MediaStoreRows.paths("video"));

        // Select Multiple from the newest left, share it, then hide a copy: the row stays.
        act(grid, 0, "Select Multiple");
        // After the delete, second sits at position 0 and is the only selected item.
        shadowOf(activity).clickMenuItem(R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share 1 videos using..", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(List.of(provided(second)),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        installFolderLock();
        shadowOf(activity).clickMenuItem(R.id.item_hide);
        // On the hide dialog, rlCancel picks a copy instead of a move, which is why doCut comes
        // out false.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY", lock.getAction());
        assertFalse(lock.getBooleanExtra("doCut", true));
        assertEquals("insta_vids", lock.getStringExtra("type"));
        assertEquals(List.of(second.getPath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, null);
        // A copy leaves the file in place, so its stored row survives even a RESULT_OK answer.
        assertTrue(storedPaths().contains(second.getPath()));

        // Select all, delete: nothing left, and the tab says so.
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        shadowOf(activity).clickMenuItem(R.id.item_selectall);
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        confirm();
        // When position 0 is missing, the grid holds no rows at all.
        waitUntil(() -> !first.exists() && !second.exists() && grid.findViewHolderForAdapterPosition(0) == null);
        assertEquals(List.of(DownloadHelper.getPhotosDir(app) + "/p.jpg"), storedPaths());
        assertTrue(MediaStoreRows.paths("video").isEmpty());
        assertEquals(View.VISIBLE, SavedVideosFragment.instance.getView().findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void inAPickedFolderAPictureIsSetAsWallpaperFromItsDocument() throws Exception {
        // savedDocument writes the bytes under the picked folder and returns the document URI
        // string. The grid's only picture is expected to point at that URI.
        String document = savedDocument(pickedFolder(), "InstaSaver/photos/p.jpg", "p.jpg".getBytes(), "image/*");
        Robolectric.buildActivity(MyDownloadsActivity.class).setup();
        RecyclerView grid = grid(SavedPicturesFragment.instance.getView());
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        act(grid, 0, "Set as wallpaper");
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        // The shadow bitmap's description carries the URI it was read from. This shows the
        // wallpaper was decoded from the document URI rather than from a file.
        assertEquals("Bitmap for " + document, shadowOf(shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM)).getDescription());
    }

    @Test
    public void inAPickedFolderRepostSendsInstagramTheDocumentFromEachTab() throws Exception {
        File folder = pickedFolder();
        String picture = savedDocument(folder, "InstaSaver/photos/p.jpg", "a picture".getBytes(), "image/*");
        String video = savedDocument(folder, "InstaSaver/videos/v.mp4", "a video".getBytes(), "video/*");
        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();

        // The same checks run on both tabs, with tab 0 for pictures and tab 1 for videos. Each
        // grid holds exactly one document, always at position 0.
        for (int tab = 0; tab < 2; tab++) {
            tab(activity.findViewById(R.id.tabs), tab).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView grid = grid((tab == 0 ? SavedPicturesFragment.instance : SavedVideosFragment.instance).getView());
            waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
            act(grid, 0, "Repost");
            Intent repost = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.instagram.android", repost.getPackage());
            Uri sent = repost.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(Uri.parse(tab == 0 ? picture : video), sent);
            // Reading the sent URI back through the content resolver shows that it reaches the
            // bytes saved for that tab.
            assertEquals(tab == 0 ? "a picture" : "a video", new String(app.getContentResolver().openInputStream(sent).readAllBytes()));
            // The selection's Share sends the document too.
            act(grid, 0, "Select Multiple");
            // The item stays at position 0, so Select Multiple selects it, and the selection's
            // Share sends the same URI that Repost did.
            shadowOf(activity).clickMenuItem(R.id.item_share);
            assertEquals(List.of(sent), ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                    .getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void filesSavedBeforeAFolderWasPickedAreSharedRepostedAndSetAsWallpaperFromTheirFiles() throws Exception {
        File picture = save(DownloadHelper.getPhotosDir(app), "p.jpg", "image/*");
        File video = save(DownloadHelper.getVideosDir(app), "v.mp4", "video/*");
        // The folder is picked only after both files exist. These items stay plain files: Share
        // and Repost use provided(file), and the wallpaper comes from the file URI.
        pickedFolder();
        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        RecyclerView grid = grid(SavedPicturesFragment.instance.getView());
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        shareAndRepost(activity, grid, picture);
        act(grid, 0, "Set as wallpaper");
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bitmap for " + Uri.fromFile(picture), shadowOf(shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM)).getDescription());

        // The videos tab repeats Share and Repost for the video file after the tab switch has run
        // on the main looper.
        tab(activity.findViewById(R.id.tabs), 1).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView videos = grid(SavedVideosFragment.instance.getView());
        waitUntil(() -> videos.findViewHolderForAdapterPosition(0) != null);
        shareAndRepost(activity, videos, video);
    }

    @Test
    public void filesDeletedBehindTheAppsBackAreDroppedFromBothTabs() throws Exception {
        openWithOnePictureAndOneVideo();
        // Only the files on disk are deleted. Their stored rows remain until the new
        // MyDownloadsActivity below loads them and finds the files missing.
        new File(DownloadHelper.getPhotosDir(app), "p.jpg").delete();
        new File(DownloadHelper.getVideosDir(app), "v.mp4").delete();

        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        TextView pictures = SavedPicturesFragment.instance.getView().findViewById(R.id.tvLoading);
        TextView videos = SavedVideosFragment.instance.getView().findViewById(R.id.tvLoading);
        // Both texts start with "You" only once each tab has settled on its empty-state message.
        // The wait covers whatever the tabs show while loading.
        waitUntil(() -> pictures.getText().toString().startsWith("You") && videos.getText().toString().startsWith("You"));
        assertEquals("You don't have any saved pictures", pictures.getText().toString());
        assertEquals("You don't have any saved videos", videos.getText().toString());
        // The rows of the missing files are removed from storage, not just left out of the grids.
        assertTrue(storedPaths().isEmpty());
        // With nothing listed, Edit and Play refuse with a toast and start nothing.
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        assertEquals("There is no items to edit", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.item_play);
        assertEquals("There is no items to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingSelectedIsRefusedAndAnUnansweredFolderLockSaysSo() throws Exception {
        Activity activity = openWithOnePictureAndOneVideo();

        // On each tab, Edit enters selection mode with nothing chosen, and Delete, Share and Hide
        // each refuse with their own toast.
        for (int tab = 0; tab < 2; tab++) {
            tab(activity.findViewById(R.id.tabs), tab).performClick();
            ShadowLooper.idleMainLooper();
            shadowOf(activity).clickMenuItem(R.id.item_edit);
            shadowOf(activity).clickMenuItem(R.id.item_delete);
            assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
            shadowOf(activity).clickMenuItem(R.id.item_share);
            assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
            shadowOf(activity).clickMenuItem(R.id.item_hide);
            assertEquals("Please select some items to lock", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // No started intent and no dialog on either tab means each refusal stops before any
            // confirmation is shown.
            assertNull(ShadowDialog.getLatestDialog());
        }

        // The folder-lock app is there but answers no lock request: the launch-error dialog.
        installFolderLock();
        // With checkActivities on, Robolectric refuses to start an intent that no activity
        // resolves. The lock request therefore fails the way it would with an app that does not
        // answer it.
        shadowOf(app).checkActivities(true);
        // The loop ended on the video tab, still in selection mode, so Select all picks the single
        // video.
        shadowOf(activity).clickMenuItem(R.id.item_selectall);
        shadowOf(activity).clickMenuItem(R.id.item_hide);
        confirm();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Folder Lock could not be opened. Update it to hide your files.",
                ((TextView) error.findViewById(R.id.tv_dialogText)).getText().toString());
        // The failed launch hides nothing, so both stored rows remain.
        assertEquals(2, storedPaths().size());
    }

    /** Saves p.jpg and v.mp4 and opens My Downloads once both tabs show them. */
    private Activity openWithOnePictureAndOneVideo() throws Exception {
        save(DownloadHelper.getPhotosDir(app), "p.jpg", "image/*");
        save(DownloadHelper.getVideosDir(app), "v.mp4", "video/*");
        Activity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        // The two fragments fill their grids independently, so the wait covers both before any tab
        // is used.
        waitUntil(() -> grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null
                && grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /** A saved file named after itself, holding its name. */
    private static File save(File dir, String name, String type) throws IOException {
        // Each file holds its own name as content, so no two saved files have the same bytes.
        return saved(new File(dir, name), name.getBytes(), type);
    }

    /**
     * Presses the positive button of the dialog shown, once the screen has caught up with the taps
     * before it, as it does between a user's taps.
     */
    private static void confirm() {
        // Idling first lets a dialog posted by the previous tap appear. Without it,
        // getLatestDialog could return an older dialog or none.
        ShadowLooper.idleMainLooper();
        // rlDelete is the affirmative button across these dialogs: delete, hide with a move, and
        // install. rlCancel is the other choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
    }

    /**
     * Long press, Share: a chooser with the newest file's URI; Repost: the same URI sent to
     * Instagram. Returns the shared intent.
     */
    private static Intent shareAndRepost(Activity activity, RecyclerView grid, File newest) {
        // The URI is worked out once, so Share and Repost are compared against the same value.
        Uri uri = provided(newest);
        act(grid, 0, "Share");
        // Share starts a chooser, and the SEND intent itself sits in the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        act(grid, 0, "Repost");
        Intent repost = shadowOf(activity).getNextStartedActivity();
        // Repost addresses Instagram's package directly instead of going through a chooser.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(uri, repost.getParcelableExtra(Intent.EXTRA_STREAM));
        return share;
    }

    /** Long-presses a grid item and picks the action with this label. */
    private static void act(RecyclerView grid, int position, String action) {
        thumb(grid, position).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check fails the test if the latest dialog is not the action dialog from this
        // long press.
        assertEquals("Take Action", shadowOf(dialog).getTitle().toString());
        // The loop looks for an exact label match. A label the dialog lacks runs past the array
        // and fails with an index exception.
        int which = 0;
        while (!shadowOf(dialog).getItems()[which].toString().equals(action))
            which++;
        shadowOf(dialog).clickOnItem(which);
        // Idling runs the work the chosen action posted to the main thread before the caller
        // checks its effects.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Copies the path of each item in list order, so assertions compare the order in which the
     * grid shows them.
     */
    private static List<String> labels(List<ChoiceItem> items) {
        List<String> labels = new ArrayList<>();
        for (ChoiceItem item : items)
            labels.add(item.path);
        return labels;
    }

    private static View thumb(RecyclerView grid, int position) {
        // Callers wait for the position to be bound first, because an unbound position gives a
        // null holder here.
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        View picture = row.findViewById(R.id.ivAlbumThumb);
        // Picture rows and video rows use different image ids, so the thumbnail is whichever of
        // ivAlbumThumb or ivImage the row has.
        return picture != null ? picture : row.findViewById(R.id.ivImage);
    }
}
