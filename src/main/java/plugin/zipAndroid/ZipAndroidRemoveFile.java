package plugin.zipAndroid;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Class for Remove File feature implement
 * <p>
 * In this class we create the Remove File Feature using the zip4j library
 * in this way:
 * <p>
 * local util = require('plugin.zipAndroid')
 * util.removeFile({
 * path="My Path",
 * file="File To Remove",
 * password="My Pass",
 * listener=function(e)
 * <p>
 * end})
 */
@SuppressWarnings("unused")
public class ZipAndroidRemoveFile implements NamedJavaFunction {

    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     *
     * @return Returns the name of the Lua function.
     */
    @Override
    public String getName() {
        return "removeFile";
    }

    /**
     * This method is called when the Lua function is called.
     *
     * @param L Reference to the Lua state.
     * @return Returns the number of values to be returned by the Lua function.
     */
    @Override
    public int invoke(LuaState L) {

        int argCount = L.getTop();
        String pathToZip = null;
        String pathToFile = null;
        String passwordZip = null;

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

        }

        if ((pathToZip != null) && (pathToFile != null)) {

            ZipParameters zipParameters = new ZipParameters();
            ZipFile zipFile = new ZipFile(pathToZip);

            if (passwordZip != null) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zipFile.setPassword(passwordZip.toCharArray());
            }
            try {

                zipFile.removeFile(pathToFile);

                L.load("local fun = ... fun({isError = false})", "ZipRemoveFile code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }

            } catch (ZipException e) {
                e.printStackTrace();
                L.load("local fun = ... fun({isError = true})", "ZipRemoveFile code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }
            }
        } else {
            L.load("local fun = ... fun({isError = true})", "ZipRemoveFile code");

            if (L.isTable(1)) {
                L.getField(1, "listener");
                if (L.isFunction(-1)) {
                    L.pushValue(-1);
                }
                L.pop(1);
            }
        }

        if (L.getTop() > argCount + 1) {
            L.call(1, 1);
            return 1;
        }
        return 0;
    }
}
