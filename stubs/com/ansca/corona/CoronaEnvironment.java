/*
 * Stand-in for the Corona runtime's environment (the host engine is not rebuilt here).
 */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives plug-ins the running activity and tells runtime listeners of the runtime's life.
 */
public final class CoronaEnvironment {
    static CoronaActivity sActivity;
    static final List<CoronaRuntimeListener> sListeners = new ArrayList<>();

    private CoronaEnvironment() {
    }

    /**
     * @return the activity that runs the Corona runtime, or null before there is one
     */
    public static CoronaActivity getCoronaActivity() {
        return sActivity;
    }

    /**
     * Adds a listener for the events of the runtime's life; they end when it exits.
     *
     * @param listener the listener
     */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        sListeners.add(listener);
    }
}
