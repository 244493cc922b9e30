/*
 * Backs the Lua function compress, which builds a new zip archive at path from the contents of a
 * folder, using options read from a table passed as the first argument. Any file already at path
 * is deleted first, so the result is not appended to an older archive. Each direct child of the
 * folder is added at the archive root: files one by one, subfolders as folders. The outcome is
 * reported to an optional listener through a loaded Lua chunk with isError false or true, as the
 * other zip functions do.
 */
package plugin.zipAndroid;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.util.Objects;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Class for Compress File feature implement
 * <p>
 * In this class we create the Compress File Feature using the zip4j library
 * in this way:
 * <p>
 * local util = require('plugin.zipAndroid')
 * util.compress({
 * path="Path",
 * folder="Folder To Compress",
 * password="password",
 * level=0,
 * listener=function(e)
 * <p>
 * end})
 */
@SuppressWarnings("unused")
public class ZipAndroidCompress implements NamedJavaFunction {

    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     *
     * @return Returns the name of the Lua function.
     */
    @Override
    public String getName() {
        return "compress";
    }

    /**
     * This method is called when the Lua function is called.
     *
     * @param L Reference to the Lua state.
     * @return Returns the number of values to be returned by the Lua function.
     */
    @Override
    public int invoke(LuaState L) {

        // Stack height before anything is pushed; it is compared with the top at the end.
        int argCount = L.getTop();
        String pathToZip = null;
        String pathToFolder = null;
        String passwordZip = null;
        // Used when level is missing or not numeric, and it maps to ULTRA through the default
        // branch.
        int level = 9;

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

            L.getField(1, "level");
            if (L.isNumber(-1)) {
                level = L.toInteger(-1);
            }
            L.pop(1);
        }

        // Without both path and folder, no file is deleted and the listener gets isError = true.
        if ((pathToZip != null) && (pathToFolder != null)) {

            ZipParameters zipParameters = new ZipParameters();
            ZipFile zipFile = new ZipFile(pathToZip);

            // Removes any existing archive, so repeated calls replace it rather than adding to it.
            // This happens before the folder is listed, so a folder that cannot be read still
            // leaves no archive at path.
            File file = new File(pathToZip);
            file.delete();

            // 0 to 8 choose increasing zip4j levels; any other value, such as 20, gives ULTRA.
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

            // The password encrypts every entry added in the loop with standard zip encryption.
            if (passwordZip != null) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zipFile.setPassword(passwordZip.toCharArray());
            }
            try {

                File folderToAdd = new File(pathToFolder);
                // listFiles returns null when the path is not a directory or cannot be read;
                // requireNonNull turns that into a NullPointerException, which the catch below
                // reports as an error.
                File[] filesToAdd = Objects.requireNonNull(folderToAdd.listFiles());

                // Only the folder's children are added, so the folder's own name does not appear
                // as a top-level entry. An empty folder runs the loop zero times and is still
                // reported as a success.
                for (File fileOrFolder : filesToAdd) {
                    if (fileOrFolder.isDirectory()) {
                        zipFile.addFolder(fileOrFolder, zipParameters);
                    } else {
                        zipFile.addFile(fileOrFolder, zipParameters);
                    }
                }
                // Pushes the success chunk, which calls its argument with {isError = false}.
                L.load("local fun = ... fun({isError = false})", "ZipCompress code");

                // Duplicates the listener and pops the copy, so exactly one listener remains above
                // the chunk only when it is a function.
                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }

            } catch (ZipException | NullPointerException e) {
                // Both a zip4j failure and an unreadable folder end here and report isError =
                // true.
                e.printStackTrace();
                L.load("local fun = ... fun({isError = true})", "ZipCompress code");

                if (L.isTable(1)) {
                    L.getField(1, "listener");
                    if (L.isFunction(-1)) {
                        L.pushValue(-1);
                    }
                    L.pop(1);
                }
            }
        } else {
            // Reports the missing-argument case through the same chunk shape.
            L.load("local fun = ... fun({isError = true})", "ZipCompress code");

            if (L.isTable(1)) {
                L.getField(1, "listener");
                if (L.isFunction(-1)) {
                    L.pushValue(-1);
                }
                L.pop(1);
            }
        }

        // Calling with one argument and one result runs the listener and returns a single nil to
        // Lua. When no listener was pushed, the stack top is argCount + 1 and the function returns
        // nothing.
        if (L.getTop() > argCount + 1) {
            L.call(1, 1);
            return 1;
        }
        return 0;
    }
}
