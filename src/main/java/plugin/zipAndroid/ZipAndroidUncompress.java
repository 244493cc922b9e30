package plugin.zipAndroid;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Class for Uncompress File feature implement
 * <p>
 * In this class we create the Uncompress File Feature using the zip4j library
 * in this way:
 * <p>
 * local util = require('plugin.zipAndroid')
 * util.uncompress({
 * path="My Path",
 * folder="My Folder",
 * password="My Pass",
 * listener=function(e)
 * <p>
 * end})
 */
@SuppressWarnings("unused")
public class ZipAndroidUncompress implements NamedJavaFunction {

    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     *
     * @return Returns the name of the Lua function.
     */
    @Override
    public String getName() {
        return "uncompress";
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
        String pathToFolder = null;
        String passwordZip = null;

        if (L.isTable(1)) {
            L.getField(1, "path");
            if (L.isString(-1)) {
                pathToZip = L.toString(-1);
            }
            L.pop(1);

            L.getField(1, "folder");
            if (L.isString(-1)) {
                pathToFolder = L.toString(-1);
            }
            L.pop(1);

            L.getField(1, "password");
            if (L.isString(-1)) {
                passwordZip = L.toString(-1);
            }
            L.pop(1);

        }

        if ((pathToZip != null) && (pathToFolder != null)) {

            ZipFile zipFile = new ZipFile(pathToZip);
            File folderToExtract = new File(pathToFolder);
            folderToExtract.mkdir();
            if (passwordZip != null) {
                zipFile = new ZipFile(pathToZip, passwordZip.toCharArray());
            }
            try {

                zipFile.extractAll(pathToFolder);

                L.load("local fun = ... fun({isError = false})", "ZipUncompress code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }

            } catch (ZipException e) {
                e.printStackTrace();
                L.load("local fun = ... fun({isError = true})", "ZipUncompress code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }
            }
        } else {
            L.load("local fun = ... fun({isError = true})", "ZipUncompress code");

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
