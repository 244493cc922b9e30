package plugin.zipAndroid;

import android.Manifest;
import android.webkit.WebView;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the Zip Android Corona plugin.
 * <p>
 * Registers the "init()" and "show()" functions, where "show()" opens a WebView with a
 * dictionary lookup of the given word.
 * <p>
 * The other Uncompress, Compress, RemoveFile, ExtractFile, AddFile, and AddFolder functions
 * perform those actions with the zip4j library.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String EVENT_NAME = "pluginLibraryEvent";

    private int fListener = CoronaLua.REFNIL;

    /**
     * Creates a new Lua interface to this plugin.
     */
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{

                new InitWrapper(),
                new ShowWrapper(),
                new ZipAndroidAddFile(),
                new ZipAndroidAddFolder(),
                new ZipAndroidRemoveFile(),
                new ZipAndroidExtractFile(),
                new ZipAndroidCompress(),
                new ZipAndroidUncompress(),
        };
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Remove this plugin's listener reference from Lua.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }

    /**
     * Sends a Lua event to listener, indicating a message
     *
     * @param message message indicating the event
     */
    public void dispatchEvent(final String message) {
        // Create a task that dispatches an event to this plugin's Lua listener.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {

                LuaState L = runtime.getLuaState();

                // Create the Lua event.
                CoronaLua.newEvent(L, EVENT_NAME);

                // Add the event message.
                L.pushString(message);
                L.setField(-2, "message");

                // Dispatch the event to the Lua listener.
                try {
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private class InitWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    @SuppressWarnings("unused")
    private class ShowWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the Lua function.
         */
        @Override
        public String getName() {
            return "show";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }

    @SuppressWarnings("unused")
    public int init(LuaState L) {
        int listenerIndex = 1;

        if (CoronaLua.isListener(L, listenerIndex, EVENT_NAME)) {
            fListener = CoronaLua.newRef(L, listenerIndex);
        }

        return 0;
    }

    @SuppressWarnings("unused")
    public int show(final LuaState L) {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        // Check for a valid Corona activity (ie: make sure the app hasn't shutdown).
        if (activity == null) {
            return 0;
        }

        String word = L.checkString(1);
        if (null == word) {
            word = "corona";
        }

        final String url = "https://dictionary.reference.com/browse/" + word;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Check for a valid Corona activity (ie: make sure the app hasn't shutdown).
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    return;
                }

                PermissionsServices permissionsServices = new PermissionsServices(activity.getApplicationContext());
                PermissionState inetPermission = permissionsServices.getPermissionStateFor(Manifest.permission.INTERNET);

                switch (inetPermission) {
                    case MISSING:
                        Toast.makeText(
                                activity,
                                "Internet permission is not set up",
                                Toast.LENGTH_LONG)
                                .show();
                        break;

                    case DENIED:
                        Toast.makeText(
                                activity,
                                "Internet permission is denied",
                                Toast.LENGTH_LONG)
                                .show();
                        break;

                    default:
                        WebView wv = new WebView(activity);

                        activity.getOverlayView().addView(wv);
                        wv.loadUrl(url);
                }
            }
        });

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                }
                dispatchEvent("Hello!");
            }
        }.start();

        return 0;
    }
}
