/*
 * Stand-in for JNLua's NamedJavaFunction, which no registry serves: see LuaState.
 */
package com.naef.jnlua;

/**
 * A Java function with the name under which it is registered in a Lua module.
 */
public interface NamedJavaFunction extends JavaFunction {
    /**
     * @return the function's name in its module
     */
    String getName();
}
