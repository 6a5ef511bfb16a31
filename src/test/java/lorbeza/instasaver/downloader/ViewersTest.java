/*
 * Tests the app's viewers over files placed in its photos and videos directories or in a picked
 * folder: the picture pager and its slideshow, the video viewer, the plain video player and the
 * story pager. Each test saves files, opens the downloads screen and waits for its grids to fill.
 * It then starts each viewer from the intent the grid tap sent, so the extras it carries are
 * checked too. Touches are built as MotionEvents by tap and swipe, shares and reposts are read
 * back from the started intents, and the folder-lock app's answer is given through receiveResult.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.StoryExpandActivity;
import lorbeza.instasaver.downloader.activities.VideoviewActivity;
import lorbeza.instasaver.downloader.activities.ViewImageActivity;
import lorbeza.instasaver.downloader.activities.ViewVideoActivity;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.gallery.SavedVideosFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

/** The picture pager and slideshow, the video viewer, the video player and the story pager. */
public class ViewersTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void picturePagerFromTheSavedPicturesTab() throws Exception {
        // Widths 40, 50 and 60 let each page be told apart through pageWidth.
        File a = savedPicture("a.jpg", 40), b = savedPicture("b.jpg", 50), c = savedPicture("c.jpg", 60);
        // All three must be listed and laid out before any row is tapped.
        MyDownloadsActivity downloads = openSavedPictures(3);

        // Newest first: c, b, a. The tap on b opens the pager on b.
        grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivAlbumThumb).performClick();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals("b.jpg", viewer.getSupportActionBar().getTitle());
        // Pictures load after the pager is set up, so the width is polled; pageWidth gives -1
        // until the drawable arrives.
        waitUntil(() -> pageWidth(pager) == 50);

        // With newest first, the next page after b is a, the oldest.
        swipe(pager, -1);
        assertEquals("a.jpg", viewer.getSupportActionBar().getTitle());
        waitUntil(() -> pageWidth(pager) == 40);

        // Double tap zooms the page 2.5 times, another double tap fits it again; a single tap hides the bars.
        ImageView page = currentPage(pager);
        float fit = scale(page);
        doubleTap(page);
        // The scale is read from the image matrix and compared with a 0.01 tolerance for float
        // rounding.
        assertEquals(2.5f * fit, scale(page), 0.01f);
        doubleTap(page);
        assertEquals(fit, scale(page), 0.01f);
        tap(page, 0);
        // Idling a second lets the delayed work the single tap posts run before the bar is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, viewer.findViewById(R.id.rlBottom).getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.action_repost);
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(provided(a), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((repost.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the repost app counts as missing and the toast shows.
        shadowOf(app).checkActivities(true);
        shadowOf(viewer).clickMenuItem(R.id.action_repost);
        assertEquals("Instagram is not installed on your phone to perform repost", ShadowToast.getTextOfLatestToast());
        // Switched off again so the Share chooser below can be started.
        shadowOf(app).checkActivities(false);
        assertEquals(provided(a), shared(viewer));

        // Hide: the folder-lock app moves the picture and the grid drops it.
        installFolderLock();
        // In the export dialog the rlDelete view is the move choice; the doCut extra confirms it.
        viewer.findViewById(R.id.rlExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        Intent lock = shadowOf(viewer).getNextStartedActivity();
        assertEquals(List.of(a.getPath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue(lock.getBooleanExtra("doCut", false));
        // Only the lock app's RESULT_OK is given and no file is moved, so a stays on disk and in
        // the media store checked at the end.
        shadowOf(viewer).receiveResult(lock, Activity.RESULT_OK, null);
        assertTrue(viewer.isFinishing());
        assertEquals(List.of(c.getPath(), b.getPath()), labels());

        // Delete: the file, its PATH row and its media store entry go, and the grid follows.
        grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAlbumThumb).performClick();
        // Row 0 is now c, the newest left after a was dropped.
        ViewImageActivity next = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(downloads).getNextStartedActivity()).setup().get();
        next.findViewById(R.id.rlDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        waitUntil(next::isFinishing);
        assertFalse(c.exists());
        assertEquals(List.of(b.getPath()), labels());
        assertFalse(storedPaths().contains(c.getPath()));
        // a is still listed because the hide was only answered, not carried out; only c's entry
        // went.
        assertEquals(List.of(a.getPath(), b.getPath()), MediaStoreRows.paths("images"));
    }

    @Test
    public void slideshowFromTheSavedPicturesMenuPausesGoesToTheEndAndActsOnThePictureShown() throws Exception {
        // Equal widths: here pages are told apart by the action bar title instead.
        File a = savedPicture("a.jpg", 40), b = savedPicture("b.jpg", 40), c = savedPicture("c.jpg", 40);
        MyDownloadsActivity downloads = openSavedPictures(3);
        shadowOf(downloads).clickMenuItem(R.id.item_play);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        View slideshow = viewer.findViewById(R.id.btn_slideshow), pause = viewer.findViewById(R.id.btn_pause);
        View bars = viewer.findViewById(R.id.rlBottom);
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Half a second of looper time is enough for the playing slideshow to hide the bars.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bars.getVisibility());

        // One page a second: paused after the first step, a middle page shows and Share sends it.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        pause.performClick();
        assertEquals(View.VISIBLE, slideshow.getVisibility());
        int paused = pager.getCurrentItem();
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        // 1.2 s, more than one step, passes without the page changing, so Pause held.
        assertEquals("paused", paused, pager.getCurrentItem());
        // The shown file is rebuilt from the title, so Share is checked against whichever page the
        // pause caught.
        assertEquals(provided(new File(a.getParent(), viewer.getSupportActionBar().getTitle().toString())), shared(viewer));

        // Paused on the last page, Share sends it.
        slideshow.performClick();
        // Index 2 is the last of three; in newest-first order that is a.
        waitUntil(() -> pager.getCurrentItem() == 2);
        pause.performClick();
        assertEquals("a.jpg", viewer.getSupportActionBar().getTitle());
        assertEquals(provided(a), shared(viewer));

        // Played on, the slideshow stops on the last page, and Delete deletes that picture.
        slideshow.performClick();
        // Played from the last page, the slideshow ends by itself: the slideshow button comes back
        // and pause hides.
        waitUntil(() -> slideshow.getVisibility() == View.VISIBLE);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, pause.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bars.getVisibility());
        viewer.findViewById(R.id.rlDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        waitUntil(viewer::isFinishing);
        assertFalse(a.exists());
        // Delete acted on a, the page shown, leaving c and b.
        assertEquals(List.of(c.getPath(), b.getPath()), labels());
    }

    @Test
    public void leavingARunningSlideshowStopsIt() throws Exception {
        savedPicture("a.jpg", 40);
        savedPicture("b.jpg", 40);
        savedPicture("c.jpg", 40);
        MyDownloadsActivity downloads = openSavedPictures(3);
        shadowOf(downloads).clickMenuItem(R.id.item_play);
        ActivityController<ViewImageActivity> viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.viewPager);
        // Both the back press and the full pause, stop and destroy sequence are run, as when a
        // user leaves the viewer.
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        int shown = pager.getCurrentItem();
        // 2.5 s would allow two steps at one a second, yet the page index must not move.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void videoViewerFromTheSavedVideosTab() throws Exception {
        File video = savedVideo();
        MyDownloadsActivity downloads = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        // The static instance may still be null right after setup, so it is checked before its
        // grid is read.
        waitUntil(() -> SavedVideosFragment.instance != null && grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null);
        grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(video.getPath(), open.getStringExtra("videoPath"));
        ViewVideoActivity viewer = Robolectric.buildActivity(ViewVideoActivity.class, open).setup().get();
        VideoView videoView = (VideoView) viewer.findViewById(R.id.vvScreen);
        ShadowVideoView player = shadowOf(videoView);
        assertEquals(video.getPath(), player.getVideoPath());

        // 75000 ms is 75 s, shown as 01:15 once the prepared listener runs.
        player.setDuration(75000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("01:15", text(viewer, R.id.tvEndVideo));
        viewer.findViewById(R.id.flVideoView).performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, viewer.findViewById(R.id.ivScreen).getVisibility());
        SeekBar seekBar = (SeekBar) viewer.findViewById(R.id.sbVideo);
        // A tap at the bar's centre seeks near the middle of 75 s, about 37 s; the wide window
        // leaves room for the track's inset within the view.
        tap(seekBar, 0);
        // Progress is in milliseconds, matching the 75000 duration set above.
        int seconds = seekBar.getProgress() / 1000;
        assertTrue(seconds > 20 && seconds < 55);
        assertEquals(String.format("00:%02d", seconds), text(viewer, R.id.tvStartVideo));
        // The seek reaches the VideoView: its position equals the bar's progress.
        assertEquals(seekBar.getProgress(), videoView.getCurrentPosition());
        viewer.findViewById(R.id.flVideoView).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPlayVideo).getVisibility());
        viewer.findViewById(R.id.btnPlayWith).performClick();
        // Through the file's provider URI, which the player may read (a file URI throws on Android 7 and later).
        Intent playWith = shadowOf(viewer).getNextStartedActivity();
        assertEquals("video/mp4", playWith.getType());
        assertEquals(provided(video), playWith.getData());
        assertTrue((playWith.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The player rejects the video: the dialog offers another player, through the file's provider URI.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video Player Not Supproting", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.rlIntent).performClick();
        Intent other = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(provided(video), other.getData());
        assertEquals("video/mp4", other.getType());

        shadowOf(viewer).clickMenuItem(R.id.action_repost);
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        // Repost targets one app's package and streams the video's provider URI.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(provided(video), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        installFolderLock();
        shadowOf(viewer).clickMenuItem(R.id.action_lock);
        // rlCancel here picks copy, which is why the viewer stays open after RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        Intent lock = shadowOf(viewer).getNextStartedActivity();
        // The lock intent marks the stream as videos through its type extra.
        assertEquals("insta_vids", lock.getStringExtra("type"));
        assertEquals(List.of(video.getPath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        shadowOf(viewer).receiveResult(lock, Activity.RESULT_OK, null);
        assertFalse("a copy leaves the video", viewer.isFinishing());

        // Delete: the file, its PATH row and its media entry go; the grid follows, the download list keeps its rows.
        DownloadRecord downloading = new DownloadRecord();
        DownloadHelper.downloads.add(downloading);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        assertTrue(viewer.isFinishing());
        // Equality with a one-element list also requires the list to hold nothing else beforehand.
        assertEquals(List.of(downloading), DownloadHelper.downloads);
        assertFalse(video.exists());
        assertFalse(storedPaths().contains(video.getPath()));
        assertEquals(List.of(), MediaStoreRows.paths("video"));
        // The grid refreshes through the looper, so it is idled before row 0 must be gone.
        ShadowLooper.idleMainLooper();
        assertNull(grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0));
    }

    @Test
    public void videoPlayerPlaysToTheEndAndReportsAnError() throws Exception {
        String saved = savedVideo().getPath();
        VideoviewActivity player = Robolectric.buildActivity(VideoviewActivity.class,
                new Intent(app, VideoviewActivity.class).putExtra("url", saved)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The url extra reaches the VideoView unchanged, and playback is started before it is
        // prepared.
        assertEquals(saved, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pbLoading).getVisibility());
        // The prepared callback hides the loading spinner; completion finishes the player.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.pbLoading).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        player = Robolectric.buildActivity(VideoviewActivity.class,
                new Intent(app, VideoviewActivity.class).putExtra("url", "https://cdn.example/v.mp4")).setup().get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // Not handled by the app: the framework then shows its own error and completes.
        assertFalse(video.getOnErrorListener().onError(null, 1, 0));
        // The app's own toast is still shown for the failed remote address.
        assertEquals("Error in connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storyPagerSetsWallpaperSharesAndHidesTheShownPicture() throws Exception {
        File a = savedPicture("a.jpg", 40), b = savedPicture("b.jpg", 50);
        // The final labels put broken first, so the order is broken, b, a, and position 1 opens on
        // b.
        File broken = saved(new File(DownloadHelper.getPhotosDir(app), "broken.jpg"), "not a picture".getBytes(), "image/*");
        // Opening the saved pictures first fills SavedPicturesFragment.pictures with all three
        // files.
        openSavedPictures(3);
        StoryExpandActivity story = Robolectric.buildActivity(StoryExpandActivity.class,
                new Intent(app, StoryExpandActivity.class).putExtra("position", 1)).setup().get();
        ViewPager pager = (ViewPager) story.findViewById(R.id.jazzy_pager);
        // Waits until the page has its picture before setting the wallpaper from it.
        waitUntil(() -> currentPage(pager).getDrawable() != null);

        story.findViewById(R.id.btnSetWallpaper).performClick();
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // Robolectric records the path a bitmap was decoded from, so the wallpaper is traced back
        // to b's file.
        assertEquals(b.getPath(), shadowOf(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromPath());

        // The buttons act on the picture shown after a swipe.
        swipe(pager, -1);
        assertEquals(2, pager.getCurrentItem());
        story.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser; the inner intent with the stream sits in its EXTRA_INTENT.
        Intent share = shadowOf(story).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(provided(a), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A picture that cannot be decoded leaves the wallpaper as it was.
        swipe(pager, 1);
        swipe(pager, 1);
        // With invalid image data disallowed, Robolectric fails to decode bytes that are not a
        // picture, as a device would.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        story.findViewById(R.id.btnSetWallpaper).performClick();
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks in turn, so once this marker runs, every task queued on
        // it before the marker has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        // Applying... stays the latest toast: no Wallpaper Set follows, and the wallpaper is still
        // b's.
        assertEquals("Applying...", ShadowToast.getTextOfLatestToast());
        assertEquals(b.getPath(), shadowOf(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromPath());

        // A single tap hides the buttons and the back bar, a second one shows them again.
        tap(currentPage(pager), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, story.findViewById(R.id.llBottom).getVisibility());
        assertEquals(View.GONE, story.findViewById(R.id.rlTop).getVisibility());
        tap(currentPage(pager), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, story.findViewById(R.id.llBottom).getVisibility());

        // MOVE to the folder-lock app: the saved-pictures list drops the shown picture.
        installFolderLock();
        // From index 0, two swipes forward reach a at index 2.
        swipe(pager, -1);
        swipe(pager, -1);
        story.findViewById(R.id.btnLock).performClick();
        // rlDelete in this dialog is the MOVE choice; with RESULT_OK the list drops a, the picture
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        Intent lock = shadowOf(story).getNextStartedActivity();
        assertEquals(List.of(a.getPath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        shadowOf(story).receiveResult(lock, Activity.RESULT_OK, null);
        assertTrue(story.isFinishing());
        assertEquals(List.of(broken.getPath(), b.getPath()), labels());
    }

    @Test
    public void inAPickedFolderTheViewersHandOnAndShowTheDocuments() throws Exception {
        File folder = pickedFolder();
        // savedDocument returns the document's URI as a string, which the intents must carry
        // unchanged.
        String clip = savedDocument(folder, "InstaSaver/videos/clip.mp4", "a video".getBytes(), "video/*");
        String picture = savedDocument(folder, "InstaSaver/photos/a.jpg", jpeg(40), "image/*");
        // One picture sits in the folder's photos directory.
        MyDownloadsActivity downloads = openSavedPictures(1);

        // The video viewer: Play with, and OPEN WITH once the player rejects the video.
        waitUntil(() -> SavedVideosFragment.instance != null && grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null);
        grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        ViewVideoActivity viewer = Robolectric.buildActivity(ViewVideoActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.btnPlayWith).performClick();
        Uri playWith = shadowOf(viewer).getNextStartedActivity().getData();
        assertEquals(Uri.parse(clip), playWith);
        // Reading through the content resolver shows the URI points at the document's bytes.
        assertEquals("a video", new String(app.getContentResolver().openInputStream(playWith).readAllBytes()));
        shadowOf((VideoView) viewer.findViewById(R.id.vvScreen)).getOnErrorListener().onError(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlIntent).performClick();
        assertEquals(Uri.parse(clip), shadowOf(viewer).getNextStartedActivity().getData());

        // The story pager shows the picture, sets it as wallpaper and reposts its document.
        StoryExpandActivity story = Robolectric.buildActivity(StoryExpandActivity.class,
                new Intent(app, StoryExpandActivity.class)).setup().get();
        ViewPager pager = (ViewPager) story.findViewById(R.id.jazzy_pager);
        waitUntil(() -> currentPage(pager).getDrawable() != null);
        // With real decoding on, the wallpaper's width shows the JPEG itself was decoded: 40
        // pixels, as jpeg(40) wrote.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        story.findViewById(R.id.btnSetWallpaper).performClick();
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        story.findViewById(R.id.btnRepost).performClick();
        // Repost sends the document URI, not a file URI.
        assertEquals(Uri.parse(picture), shadowOf(story).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void filesSavedBeforeAFolderWasPickedAreSharedAndPlayedFromTheirFiles() throws Exception {
        // Saved before the folder is picked, so the file stays in the photos directory and is
        // shared through its provider URI.
        Uri picture = provided(savedPicture("a.jpg", 40));
        File video = savedVideo();
        // Picking a folder after the files exist checks that the viewers still use the files'
        // provider URIs.
        pickedFolder();
        MyDownloadsActivity downloads = openSavedPictures(1);
        grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAlbumThumb).performClick();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        assertEquals(picture, shared(viewer));
        shadowOf(viewer).clickMenuItem(R.id.action_repost);
        assertEquals(picture, shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // The story pager sets it as wallpaper and shares it.
        StoryExpandActivity story = Robolectric.buildActivity(StoryExpandActivity.class,
                new Intent(app, StoryExpandActivity.class)).setup().get();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        story.findViewById(R.id.btnSetWallpaper).performClick();
        waitUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        // 40 pixels wide: the JPEG written for a was decoded from its file.
        assertEquals(40, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        story.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(story).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The video viewer hands the file to another player, and Delete deletes it.
        waitUntil(() -> SavedVideosFragment.instance != null && grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0) != null);
        grid(SavedVideosFragment.instance.getView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.btnPlayWith).performClick();
        // Play with sends the file's provider URI, not a document URI.
        assertEquals(provided(video), shadowOf(player).getNextStartedActivity().getData());
        shadowOf(player).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        // Delete removes the file itself, even with a folder picked.
        assertFalse(video.exists());
    }

    private File savedPicture(String name, int width) throws IOException {
        // The width is what tells pictures apart in the pagers; the height is always 30.
        return saved(new File(DownloadHelper.getPhotosDir(app), name), jpeg(width), "image/*");
    }

    private static byte[] jpeg(int width) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoded from a blank bitmap of the given width and 30 rows at quality 90, so decoding it
        // gives back that width.
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private File savedVideo() throws IOException {
        return saved(new File(DownloadHelper.getVideosDir(app), "clip.mp4"), "a video".getBytes(), "video/*");
    }

    private MyDownloadsActivity openSavedPictures(int count) throws InterruptedException {
        MyDownloadsActivity downloads = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        // Waits both for the list to hold count pictures and for the last grid row to be laid out,
        // so later taps find their holders.
        waitUntil(() -> SavedPicturesFragment.pictures.size() == count && grid(SavedPicturesFragment.instance.getView()).findViewHolderForAdapterPosition(count - 1) != null);
        return downloads;
    }

    /** The picture the menu's Share sends. */
    private static Uri shared(ViewImageActivity viewer) {
        // The Share menu item carries the id action_lock; it starts a chooser whose EXTRA_INTENT
        // holds the stream.
        shadowOf(viewer).clickMenuItem(R.id.action_lock);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static List<String> labels() {
        // Paths of SavedPicturesFragment.pictures in list order, which the tests expect newest
        // first.
        return SavedPicturesFragment.pictures.stream().map(picture -> picture.path).collect(Collectors.toList());
    }

    /** The page the pager shows: the one at its scroll position. */
    private static ImageView currentPage(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children placed a page width apart; the shown one
        // starts at the current scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX())
                return (ImageView) page;
        }
        // Reached mid-scroll, when no page lines up with scrollX.
        throw new AssertionError("no page shown");
    }

    private static int pageWidth(ViewPager pager) {
        ImageView page = currentPage(pager);
        // Gives -1 while the page has no drawable, so waits poll until the picture is loaded.
        return page.getDrawable() == null ? -1 : page.getDrawable().getIntrinsicWidth();
    }

    private static float scale(ImageView page) {
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        // MSCALE_X of the 3×3 matrix is the horizontal scale, through which fit and zoom are
        // compared.
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        tap(view, 0);
        // The second tap is timestamped 100 ms after the first, within the framework's double-tap
        // timeout.
        tap(view, 100);
    }

    /** A tap at the view's centre, delay ms after the clock's time. */
    private static void tap(View view, long delay) {
        long time = SystemClock.uptimeMillis() + delay;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point: short and still enough to count as a tap, not
        // a long press or a move.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A swipe across most of the view: -1 right to left (next page), 1 left to right. */
    private static void swipe(View view, int direction) {
        long time = SystemClock.uptimeMillis();
        // Starts at 90% of the width for -1 and at 10% for 1, leaving room to travel 70% in either
        // direction.
        float y = view.getHeight() / 2f, x = view.getWidth() * (direction < 0 ? 0.9f : 0.1f);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + direction * i * view.getWidth() * 0.07f, y, 0));
        // The lift lands at the last move's point, 220 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + direction * view.getWidth() * 0.7f, y, 0));
        frames(view, 1000);
    }
}
