package plugin.zipAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs Lua code as a Corona app's main.lua, in the Corona stand-in's activity.
 */
final class LuaApp {
    private LuaApp() {
    }

    /**
     * @return the started activity, after the code has run
     */
    static ActivityController<CoronaActivity> start(String mainLua) throws IOException {
        File file = File.createTempFile("main", ".lua");
        file.deleteOnExit();
        Files.write(file.toPath(), mainLua.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                .putExtra(CoronaActivity.EXTRA_MAIN_LUA, file.getPath());
        return Robolectric.buildActivity(CoronaActivity.class, intent).setup();
    }

    /**
     * Runs the main looper for a while, for what other threads hand it.
     */
    static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * @return what the Lua chunk returns, as a string, run with the activity's runtime
     */
    static String eval(CoronaActivity activity, final String chunk) {
        final String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.load(chunk, "eval");
                L.call(0, 1);
                result[0] = L.toString(-1);
                L.pop(1);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
