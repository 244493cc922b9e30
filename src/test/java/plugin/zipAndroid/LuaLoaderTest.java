package plugin.zipAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ansca.corona.CoronaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * require() of the plug-in from a main.lua.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private ActivityController<CoronaActivity> app;

    @After
    public void exit() {
        app.destroy();
    }

    @Test
    public void requireGivesTheEightFunctions() throws Exception {
        app = LuaApp.start("zip = require('plugin.zipAndroid')");

        assertEquals("addFile addFolder compress extractFile init removeFile show uncompress",
                LuaApp.eval(app.get(), "local names = {}\n"
                        + "for name, f in pairs(zip) do if type(f) == 'function' then names[#names + 1] = name end end\n"
                        + "table.sort(names) return table.concat(names, ' ')"));
        assertEquals("true", LuaApp.eval(app.get(), "return tostring(package.loaded['plugin.zipAndroid'] == zip)"));
    }
}
