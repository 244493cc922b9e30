/*
 * Stand-in for the Corona runtime's task dispatcher (the host engine is not rebuilt here).
 * The stand-in runtime's Lua state lives on the main looper, so tasks are posted there.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands tasks from any thread to the runtime's thread.
 */
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime fRuntime;
    private final Handler fHandler = new Handler(Looper.getMainLooper());

    /**
     * @param runtime the runtime that the tasks are run with
     */
    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        fRuntime = runtime;
    }

    /**
     * Runs the task with the runtime on the runtime's thread.
     *
     * @param task the task
     */
    public void send(final CoronaRuntimeTask task) {
        fHandler.post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(fRuntime);
            }
        });
    }
}
