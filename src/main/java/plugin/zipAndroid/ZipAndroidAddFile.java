/*
 * Backs the Lua function addFile, which reads path, file, password and level from a table passed
 * as the first argument and adds one file to the zip archive at path with zip4j. The outcome goes
 * to an optional listener in the same table. Java never calls the listener directly: it loads a
 * small Lua chunk and calls it with the listener, so the listener gets a table whose isError is
 * false on success, and true when a path is missing or zip4j throws a ZipException.
 */
package plugin.zipAndroid;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Class for Add File feature implement
 * <p>
 * In this class we create the Add File Feature using the zip4j library
 * in this way:
 * <p>
 * local util = require('plugin.zipAndroid')
 * util.addFile({
 * path="My Path",
 * file="File To Add",
 * password="My Pass",
 * level=0,
 * listener=function(e)
 * <p>
 * end})
 */
@SuppressWarnings("unused")
public class ZipAndroidAddFile implements NamedJavaFunction {

    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     *
     * @return Returns the name of the Lua function.
     */
    @Override
    public String getName() {
        return "addFile";
    }

    /**
     * This method is called when the Lua function is called.
     *
     * @param L Reference to the Lua state.
     * @return Returns the number of values to be returned by the Lua function.
     */
    @Override
    public int invoke(LuaState L) {

        // Stack height on entry, checked at the end to see whether both the loaded chunk and a
        // listener were pushed.
        int argCount = L.getTop();
        String pathToZip = null;
        String pathToFile = null;
        String passwordZip = null;
        // Used when level is absent or not a number; 9 falls through to the default branch of the
        // switch, so the default is ULTRA.
        int level = 9;

        // Each field is pushed, copied only if it has the expected type, then popped, so the stack
        // is back at argCount afterwards. A non-table first argument leaves every value null and
        // leads to the error branch.
        if (L.isTable(1)) {
            L.getField(1, "path");
            if (L.isString(-1)) {
                pathToZip = L.toString(-1);
            }
            L.pop(1);

            L.getField(1, "file");
            if (L.isString(-1)) {
                pathToFile = L.toString(-1);
            }
            L.pop(1);

            L.getField(1, "password");
            if (L.isString(-1)) {
                passwordZip = L.toString(-1);
            }
            L.pop(1);

            L.getField(1, "level");
            if (L.isNumber(-1)) {
                level = L.toInteger(-1);
            }
            L.pop(1);
        }

        if ((pathToZip != null) && (pathToFile != null)) {

            ZipParameters zipParameters = new ZipParameters();
            ZipFile zipFile = new ZipFile(pathToZip);

            // Maps 0 to 8 onto the zip4j levels; any other number, such as -1 or 12, takes the
            // default and compresses at ULTRA.
            switch (level) {
                case 0:
                    zipParameters.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
                    break;
                case 1:
                    zipParameters.setCompressionLevel(CompressionLevel.FASTEST);
                    break;
                case 2:
                    zipParameters.setCompressionLevel(CompressionLevel.FASTER);
                    break;
                case 3:
                    zipParameters.setCompressionLevel(CompressionLevel.FAST);
                    break;
                case 4:
                    zipParameters.setCompressionLevel(CompressionLevel.MEDIUM_FAST);
                    break;
                case 5:
                    zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
                    break;
                case 6:
                    zipParameters.setCompressionLevel(CompressionLevel.HIGHER);
                    break;
                case 7:
                    zipParameters.setCompressionLevel(CompressionLevel.MAXIMUM);
                    break;
                case 8:
                    zipParameters.setCompressionLevel(CompressionLevel.PRE_ULTRA);
                    break;
                default:
                    zipParameters.setCompressionLevel(CompressionLevel.ULTRA);
            }

            // A password turns on standard zip encryption for the added entry; without one the
            // entry is stored unencrypted.
            if (passwordZip != null) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zipFile.setPassword(passwordZip.toCharArray());
            }
            try {

                File fileToAdd = new File(pathToFile);

                zipFile.addFile(fileToAdd, zipParameters);

                // Pushes a compiled chunk that binds its first argument to fun and calls it with
                // {isError = false}; nothing runs until the call at the end.
                L.load("local fun = ... fun({isError = false})", "ZipAddFile code");

                // getField pushes the listener; if it is a function, pushValue duplicates it and
                // pop drops the copy, leaving one listener above the chunk. Any other value is
                // pushed and popped again, leaving only the chunk.
                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }


            } catch (ZipException e) {
                // Only ZipException is handled here, and the listener then receives isError =
                // true.
                e.printStackTrace();
                L.load("local fun = ... fun({isError = true})", "ZipAddFile code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }
            }
        } else {
            // A missing path or file is reported the same way, and no archive is opened.
            L.load("local fun = ... fun({isError = true})", "ZipAddFile code");

            if (L.isTable(1)) {
                L.getField(1, "listener");
                if (L.isFunction(-1)) {
                    L.pushValue(-1);
                }
                L.pop(1);
            }
        }

        // Two new slots mean chunk plus listener. For example, argCount 1 and top 3 calls the
        // chunk with the listener, and the chunk's absent return value comes back as one nil. With
        // no listener, top is argCount + 1, the chunk is left unused and nothing is returned.
        if (L.getTop() > argCount + 1) {
            L.call(1, 1);
            return 1;
        }
        return 0;
    }
}
