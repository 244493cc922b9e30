/*
 * Stand-in for JNLua's JavaFunction, which no registry serves: see LuaState.
 */
package com.naef.jnlua;

/**
 * A Java function that Lua can call.
 */
public interface JavaFunction {
    /**
     * Called when Lua calls the function. Its arguments are on the stack from index 1.
     *
     * @param luaState the Lua state, holding the call's stack
     * @return the number of values on top of the stack that the function returns
     */
    int invoke(LuaState luaState);
}
