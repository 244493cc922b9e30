/*
 * Starts the plug-in from main.lua code through LuaApp, one activity per test, and checks what
 * require() gives, the WebView show() adds, the event init()'s listener gets, the error for a
 * missing word and the toasts when INTERNET is unusable. Lua globals are read back with
 * LuaApp.eval, and the activity kept in app is destroyed after each test.
 */
package plugin.zipAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * require() of the plug-in from a main.lua, and its init() and show().
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private ActivityController<CoronaActivity> app;

    /**
     * init()'s listener stores the event's name and message, joined by a space, in the global got;
     * got stays nil until the listener is called.
     */
    private static final String SHOW = "local zip = require('plugin.zipAndroid')\n"
            + "zip.init(function(e) got = e.name .. ' ' .. e.message end)\n"
            + "zip.show('hello')";

    @Before
    public void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void exit() {
        if (app != null) {
            app.destroy();
        }
    }

    @Test
    public void requireGivesTheEightFunctions() throws Exception {
        app = LuaApp.start("zip = require('plugin.zipAndroid')");

        assertEquals("addFile addFolder compress extractFile init removeFile show uncompress",
                LuaApp.eval(app.get(), "local names = {}\n"
                        + "for name, f in pairs(zip) do if type(f) == 'function' then names[#names + 1] = name end end\n"
                        + "table.sort(names) return table.concat(names, ' ')"));
        // register() stores the module table in package.loaded, so require returns that same
        // table.
        assertEquals("true", LuaApp.eval(app.get(), "return tostring(package.loaded['plugin.zipAndroid'] == zip)"));
    }

    @Test
    public void showOpensTheWordAndSendsTheEventToInitsListener() throws Exception {
        app = LuaApp.start(SHOW);

        FrameLayout overlay = app.get().getOverlayView();
        assertEquals(1, overlay.getChildCount());
        assertEquals("https://dictionary.reference.com/browse/hello",
                shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
        // The listener's event is asserted only after the main looper has run for 6 s, not
        // straight after start.
        LuaApp.runFor(6000);
        assertEquals("pluginLibraryEvent Hello!", LuaApp.eval(app.get(), "return got"));
    }

    @Test
    public void showWithoutAWordIsABadArgument() throws Exception {
        // pcall keeps the error inside main.lua, where it would otherwise make onCreate throw; ok
        // and message land in globals for eval.
        app = LuaApp.start("ok, message = pcall(require('plugin.zipAndroid').show)");

        assertEquals("false", LuaApp.eval(app.get(), "return tostring(ok)"));
        assertTrue(LuaApp.eval(app.get(), "return message").contains("bad argument"));
    }

    @Test
    public void exitDropsTheListener() throws Exception {
        // destroy() runs onExiting and clears the runtime listeners straight after main.lua; the
        // runtime object stays, so eval still works on it.
        CoronaActivity activity = LuaApp.start(SHOW).destroy().get();

        LuaApp.runFor(6000);
        assertEquals("nil", LuaApp.eval(activity, "return tostring(got)"));
    }

    @Test
    public void showToastsWhenInternetIsDeniedOrMissing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        LuaApp.start(SHOW).destroy();
        assertEquals("Internet permission is denied", ShadowToast.getTextOfLatestToast());

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("plugin.zipAndroid");
        // With an empty request list, PermissionsServices reports MISSING before the grant is
        // checked, so the denial above no longer applies.
        info.requestedPermissions = new String[0];
        app = LuaApp.start(SHOW);
        assertEquals("Internet permission is not set up", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.get().getOverlayView().getChildCount());
    }
}
