/*
 * Stand-in for the Corona runtime's Lua helpers (the host engine is not rebuilt here).
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * Lua references to listeners, and events sent to them.
 */
public final class CoronaLua {
    /**
     * The reference that refers to no value.
     */
    public static final int REFNIL = -1;

    private static final String DISPATCH = "local listener, event = ...\n"
            + "if type(listener) == 'table' then return listener[event.name](listener, event) end\n"
            + "if listener then return listener(event) end";

    private CoronaLua() {
    }

    /**
     * @return a reference that keeps the value at the index, until deleteRef()
     */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    /**
     * Frees a reference; REFNIL is ignored.
     */
    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /**
     * @return whether the value at the (positive) index is a function, or a table with a
     * function under the event's name
     */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean isListener = L.isFunction(-1);
        L.pop(1);
        return isListener;
    }

    /**
     * Pushes a new event table whose "name" is the given name.
     */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top of the stack and calls the referenced listener with it: a
     * function as listener(event), a table as listener[event.name](listener, event). The
     * listener's nresults results are left on the stack; a listener of REFNIL gets nothing.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        L.load(DISPATCH, "=dispatchEvent");
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        L.pushValue(-3);
        L.call(2, nresults);
        L.remove(-nresults - 1);
    }
}
