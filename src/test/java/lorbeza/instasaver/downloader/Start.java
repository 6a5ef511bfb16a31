/*
 * Drives the app through its launch in Robolectric and prints what the first real screen shows.
 * The test grants the permissions, builds the splash activity and moves the main looper's clock
 * past its delay. It then builds whatever activity the splash started, from the very intent it
 * sent, and walks that screen's view tree through print.
 */
package lorbeza.instasaver.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lorbeza.instasaver.downloader.activities.SplashActivity;

/**
 * The start: runs the launcher activity in Robolectric as a user opens the app, and prints the
 * screen it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The user has granted the storage permission that the splash asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + "; waiting for its 2 s");
        // Advancing the looper's clock by 2 s runs the delayed work posted for that span; if the
        // splash started nothing by then, next is null and the test stops on it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Building the screen from the splash's own intent keeps any extras the splash put into
        // it.
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) main).getSupportActionBar().getTitle());
        print(main.getWindow().getDecorView(), "  ");
    }

    /**
     * Prints one line per visible switch or non-empty text, depth first and all with the same
     * indent; a hidden view ends the walk of its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton extends TextView, so this check must come first, or a switch would print
        // its label instead of its state.
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] switch");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
