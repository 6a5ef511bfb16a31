package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.services.FetchingService;

public class ClipboardFetchTest extends AppTestCase {

    @Test
    public void copiedPhotoPostIsListedAndSaved() throws Exception {
        MockWebServer media = media(java.util.Map.of("/photo1.jpg", "JPEGDATA".getBytes()));
        MockWebServer instagram = instagram();
        String photo = media.url("/photo1.jpg").toString();
        instagram.enqueue(new MockResponse().setBody("<html><head><script type=\"text/javascript\">window._sharedData = "
                + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"username\":\"anna\",\"profile_pic_url\":\"" + photo + "\"},"
                + "\"display_url\":\"" + photo + "\",\"is_video\":false}}}]}};</script></head><body></body></html>"));

        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.SWService).performClick();
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(FetchingService.class, start).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/abc/"));
        for (int i = 0; i < 100 && !new File(DownloadHelper.getPhotosDir(app), "photo1.jpg").exists(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println("KEY " + DownloadHelper.isServiceEnabled(app) + " dir " + DownloadHelper.getPhotosDir(app) + " " + java.util.Arrays.toString(DownloadHelper.getPhotosDir(app).getParentFile().getParentFile().list()) + " reqs " + media.getRequestCount());
        assertEquals(1, DownloadHelper.posts.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.RLPostExist).getVisibility());
        assertTrue(new File(DownloadHelper.getPhotosDir(app), "photo1.jpg").exists());
        System.out.println("ROWS " + MediaStoreRows.paths("images"));
        instagram.shutdown();
        media.shutdown();
    }
}
