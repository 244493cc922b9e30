import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a Corona app on the plug-in, with Robolectric as the Android host: runs the main.lua
 * that -Dmain.lua=PATH names (examples/main.lua by default) in the Corona stand-in's activity,
 * keeps the main looper running for 6 s, long enough for show()'s event, prints what the screen
 * holds, since no device draws here, and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws InterruptedException {
        // Android grants an app the INTERNET permission that it requests; -Dinternet=denied doesn't.
        if (!"denied".equals(System.getProperty("internet"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                .putExtra(CoronaActivity.EXTRA_MAIN_LUA, System.getProperty("main.lua", "examples/main.lua"));
        ActivityController<CoronaActivity> controller =
                Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FrameLayout overlay = controller.get().getOverlayView();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View view = overlay.getChildAt(i);
            System.out.println("overlay view: " + (view instanceof WebView
                    ? "WebView loaded " + shadowOf((WebView) view).getLastLoadedUrl() : view));
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
