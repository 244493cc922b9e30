/*
 * Stand-in for JNLua's LuaState, which no registry serves. It keeps JNLua's names and
 * stack rules and hands the Lua work on to LuaJ, so that scripts really run: each call of a
 * Java function gets its own stack, whose index 1 is the call's first argument; negative
 * indexes count from the top. A Lua error surfaces as LuaJ's LuaError.
 */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua state with the standard libraries, and the stack through which Java talks to it.
 */
public class LuaState {
    /**
     * The pseudo-index of the registry table.
     */
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private List<LuaValue> stack = new ArrayList<>();

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int position = index > 0 ? index - 1 : stack.size() + index;
        return position >= 0 && position < stack.size() ? stack.get(position) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private Varargs popValues(int count) {
        List<LuaValue> top = stack.subList(stack.size() - count, stack.size());
        Varargs values = LuaValue.varargsOf(top.toArray(new LuaValue[0]));
        top.clear();
        return values;
    }

    /**
     * @return the index of the top value, which is the number of values on the stack
     */
    public int getTop() {
        return stack.size();
    }

    /**
     * Pushes a Java function, which runs on a stack of its own when Lua calls it.
     *
     * @param javaFunction the function
     */
    public void pushJavaFunction(final JavaFunction javaFunction) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    return popValues(javaFunction.invoke(LuaState.this));
                } finally {
                    stack = caller;
                }
            }
        });
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushValue(int index) {
        push(get(index));
    }

    public void newTable() {
        push(new LuaTable());
    }

    /**
     * Removes the value at the index; those above it move down.
     */
    public void remove(int index) {
        stack.remove(index > 0 ? index - 1 : stack.size() + index);
    }

    public void pop(int count) {
        popValues(count);
    }

    public boolean isTable(int index) {
        return get(index).istable();
    }

    public boolean isFunction(int index) {
        return get(index).isfunction();
    }

    /**
     * @return whether the value is a string or a number
     */
    public boolean isString(int index) {
        return get(index).isstring();
    }

    /**
     * @return whether the value is a number or a string that converts to one
     */
    public boolean isNumber(int index) {
        return get(index).isnumber();
    }

    /**
     * @return the value as a string, or null when it is neither a string nor a number
     */
    public String toString(int index) {
        return isString(index) ? get(index).tojstring() : null;
    }

    /**
     * @return the value as an integer, or 0 when it is not a number
     */
    public int toInteger(int index) {
        return get(index).tonumber().toint();
    }

    /**
     * @return the argument at the index as a string
     * @throws org.luaj.vm2.LuaError "bad argument" when it is neither a string nor a number
     */
    public String checkString(int index) {
        if (!isString(index)) {
            LuaValue.argerror(index, "string expected, got " + get(index).typename());
        }
        return toString(index);
    }

    /**
     * Pushes the value of the field of the table at the index.
     */
    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    /**
     * Pops a value and sets it as the field of the table at the index.
     */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, popValues(1).arg1());
    }

    /**
     * Pushes the value at the integer key of the table at the index, without metamethods.
     */
    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    /**
     * Pops a value, stores it at a free integer key of the table at the index.
     *
     * @return the key
     */
    public int ref(int index) {
        LuaValue table = get(index);
        int key = 1;
        while (!table.rawget(key).isnil()) {
            key++;
        }
        table.rawset(key, popValues(1).arg1());
        return key;
    }

    /**
     * Frees the key that ref() gave; negative keys are ignored.
     */
    public void unref(int index, int reference) {
        if (reference > 0) {
            get(index).rawset(reference, LuaValue.NIL);
        }
    }

    /**
     * Compiles a chunk of Lua and pushes it as a function.
     *
     * @throws org.luaj.vm2.LuaError when the chunk does not compile
     */
    public void load(String chunk, String chunkName) {
        push(globals.load(chunk, chunkName));
    }

    /**
     * Calls the function below the nargs arguments on top of the stack, and pushes its
     * results, nresults of them, or all when nresults is negative.
     */
    public void call(int nargs, int nresults) {
        Varargs args = popValues(nargs);
        Varargs results = popValues(1).arg1().invoke(args);
        int count = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
    }

    /**
     * Registers the functions in the module's table, which is stored as package.loaded[name]
     * and left on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] namedJavaFunctions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(moduleName);
        if (!module.istable()) {
            module = new LuaTable();
            loaded.set(moduleName, module);
        }
        for (NamedJavaFunction function : namedJavaFunctions) {
            pushJavaFunction(function);
            module.set(function.getName(), popValues(1).arg1());
        }
        push(module);
    }
}
