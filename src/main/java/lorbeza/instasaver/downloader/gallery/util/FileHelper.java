/*
 * Relies on static state: DetectedVideosFragment.adapter and WebviewActivity.instance must already
 * exist when onVideoRemoved runs, and the entry must already be gone from the list so that the
 * notified position matches.
 */
package lorbeza.instasaver.downloader.gallery.util;

import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.gallery.DetectedVideosFragment;

/**
 * Keeps the detected-video screens in step with WebviewActivity.videoItems.
 */
public class FileHelper {

    /**
     * Called after DetectedVideoAdapter removed the entry at position from videoItems: the TASKS
     * list drops the row, and the browser's video counter goes down by one.
     */
    public static void onVideoRemoved(int position) {
        DetectedVideosFragment.adapter.notifyItemRemoved(position);
        WebviewActivity.mediaCount--;
        WebviewActivity.instance.updateCounts();
    }
}
