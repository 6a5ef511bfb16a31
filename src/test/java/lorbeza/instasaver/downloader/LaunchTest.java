/*
 * Tests SplashActivity's storage permission flow under Robolectric. With WRITE_EXTERNAL_STORAGE
 * granted, the splash waits on the main looper's clock and then starts MainActivity. Without it,
 * the splash requests the permission and reacts to the denial that deny delivers, asking again
 * only while the rationale flag is true.
 */
package lorbeza.instasaver.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedPermissionOpensMainAfterTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The two one-second idles bracket the splash delay: nothing has started after the first
        // second, and MainActivity has started after the second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionWarnsAndAsksAgainUntilNotToBeAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The request made at start lists WRITE_EXTERNAL_STORAGE first.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The system's permission dialog answers "deny" to all three, and would ask again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        deny(splash, asked);
        assertEquals("Without access permissions, app could not work properly!", ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        // The repeat is a new request with request code 143.
        assertEquals(143, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Denied with "don't ask again": the system would deny a new request at once, so none is made.
        asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        deny(splash, asked);
        // The last request is the same object, so no new request was made.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        // Any started intents are implicit; none names an activity class, so MainActivity was
        // never opened.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Builds the result intent the system sends and calls Activity's non-public
     * dispatchRequestPermissionsResult by reflection, which reaches onRequestPermissionsResult. -1
     * is PackageManager.PERMISSION_DENIED, given for each of the three entries.
     */
    private static void deny(Activity splash, ShadowActivity.PermissionsRequest asked) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1, -1});
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
    }
}
