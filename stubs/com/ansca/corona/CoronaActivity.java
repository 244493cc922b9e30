/*
 * Stand-in for the Corona runtime's activity (the host engine is not rebuilt here). It does
 * what Corona does at start: makes the runtime, tells the runtime listeners onLoaded, runs the
 * main.lua whose path the intent gives, tells them onStarted, and onExiting when destroyed.
 * A Lua error in main.lua is thrown from onCreate.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The activity that runs a Corona app.
 */
public class CoronaActivity extends Activity {
    /**
     * The intent's extra that holds the path of the main.lua to run.
     */
    public static final String EXTRA_MAIN_LUA = "main.lua";

    private FrameLayout fOverlayView;
    private CoronaRuntime fRuntime;
    private CoronaRuntimeTaskDispatcher fDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        fOverlayView = new FrameLayout(this);
        content.addView(fOverlayView);
        setContentView(content);

        CoronaEnvironment.sActivity = this;
        fRuntime = new CoronaRuntime();
        fDispatcher = new CoronaRuntimeTaskDispatcher(fRuntime);
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.sListeners)) {
            listener.onLoaded(fRuntime);
        }
        String path = getIntent().getStringExtra(EXTRA_MAIN_LUA);
        LuaState L = fRuntime.getLuaState();
        try {
            L.load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        L.call(0, 0);
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.sListeners)) {
            listener.onStarted(fRuntime);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.sListeners)) {
            listener.onExiting(fRuntime);
        }
        CoronaEnvironment.sListeners.clear();
        super.onDestroy();
    }

    /**
     * @return the view over the app's content, to which plug-ins add native views
     */
    public FrameLayout getOverlayView() {
        return fOverlayView;
    }

    /**
     * @return the dispatcher that runs tasks with this activity's runtime on its thread
     */
    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return fDispatcher;
    }
}
