/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): it holds the Lua
 * state, with the standard libraries and Corona's way of finding plug-ins.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * The runtime that runs an app's Lua code.
 */
public class CoronaRuntime {
    private final LuaState fLuaState = new LuaState();

    CoronaRuntime() {
        // require('a.b') finds the plug-in class a.b.LuaLoader and calls it with the name.
        fLuaState.load("table.insert(package.searchers, (...))", "=corona");
        fLuaState.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String className = L.checkString(1) + ".LuaLoader";
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(className)
                            .getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    L.pushString("\n\tno class '" + className + "'");
                }
                return 1;
            }
        });
        fLuaState.call(1, 0);
    }

    /**
     * @return the Lua state, to be used on the runtime's thread only
     */
    public LuaState getLuaState() {
        return fLuaState;
    }
}
