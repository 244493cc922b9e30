/*
 * Stand-in for the Corona runtime's task interface (the host engine is not rebuilt here).
 */
package com.ansca.corona;

/**
 * Work to be done with the runtime on its own thread, handed to a CoronaRuntimeTaskDispatcher.
 */
public interface CoronaRuntimeTask {
    /**
     * @param runtime the runtime, whose Lua state may be used here
     */
    void executeUsing(CoronaRuntime runtime);
}
