/*
 * Stand-in for the Corona runtime's listener interface (the host engine is not rebuilt here).
 */
package com.ansca.corona;

/**
 * Told of the Corona runtime's life: loaded, started, suspended, resumed and exiting.
 */
public interface CoronaRuntimeListener {
    /**
     * The runtime has made its Lua state, before main.lua runs.
     */
    void onLoaded(CoronaRuntime runtime);

    /**
     * main.lua has run.
     */
    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    /**
     * The runtime is exiting; its Lua state is still there.
     */
    void onExiting(CoronaRuntime runtime);
}
