/*
 * Runs each zip function from main.lua against files in a JUnit temporary folder, then checks two
 * things: the listener's isError values, which log() collects in call order, and the archive's
 * entries or extracted bytes, read back with zip4j and java.nio. The folder holds src/a.txt,
 * src/b.txt, src/sub/c.txt and d.txt outside src. Most tests first build a.zip from src with
 * COMPRESS and then make one more call on it.
 */
package plugin.zipAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The six zip functions, called from a main.lua on a folder src holding a.txt, b.txt and
 * sub/c.txt; each test's log holds isError of each listener call, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipFunctionsTest {
    /**
     * A new folder is made for each test and deleted after it, so archives and output folders
     * never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<CoronaActivity> app;
    private String zip;

    @Before
    public void makeFiles() throws Exception {
        new File(tmp.getRoot(), "src/sub").mkdirs();
        // 6000 bytes of repeated text compress well, so the level test can tell a stored archive
        // from a compressed one.
        write("src/a.txt", "hello ".repeat(1000));
        write("src/b.txt", "b");
        write("src/sub/c.txt", "c");
        // d.txt sits outside src, so compressing src never includes it; tests add it with addFile.
        write("d.txt", "d");
        zip = tmp.getRoot() + "/a.zip";
    }

    @After
    public void exit() {
        if (app != null) {
            app.destroy();
        }
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(tmp.getRoot(), name).toPath());
    }

    /**
     * @return isError of each listener call that the Lua calls make, with dir the temporary folder
     */
    private String log(String calls) throws Exception {
        // record appends tostring(e.isError) to the global log, so a failed call reads true and a
        // successful one false; a call made without record adds nothing.
        app = LuaApp.start("local zip = require('plugin.zipAndroid')\n"
                + "local dir = '" + tmp.getRoot() + "'\n"
                + "log = {}\n"
                + "local function record(e) log[#log + 1] = tostring(e.isError) end\n"
                + calls);
        // eval's task is posted to the main looper and run by idle(), so the log is read after
        // main.lua and anything posted before it.
        return LuaApp.eval(app.get(), "return table.concat(log, ' ')");
    }

    private Set<String> entries(String path) throws Exception {
        Set<String> names = new TreeSet<>();
        // Folder entries come with a trailing slash, such as sub/, so each folder is an entry of
        // its own beside its files.
        for (FileHeader header : new ZipFile(path).getFileHeaders()) {
            names.add(header.getFileName());
        }
        return names;
    }

    private static final String COMPRESS =
            "zip.compress({ path = dir .. '/a.zip', folder = dir .. '/src', listener = record })\n";

    @Test
    public void compressZipsWhatTheFolderHolds() throws Exception {
        assertEquals("false", log(COMPRESS));
        // Entry names are relative to src; the folder's own name is not a prefix.
        assertEquals(Set.of("a.txt", "b.txt", "sub/", "sub/c.txt"), entries(zip));
    }

    @Test
    public void addFileKeepsTheEntriesAndAddsTheFile() throws Exception {
        assertEquals("false false", log(COMPRESS
                + "zip.addFile({ path = dir .. '/a.zip', file = dir .. '/d.txt', listener = record })"));
        assertEquals(Set.of("a.txt", "b.txt", "d.txt", "sub/", "sub/c.txt"), entries(zip));
    }

    @Test
    public void addFolderAddsUnderTheFolderName() throws Exception {
        assertEquals("false false", log(COMPRESS
                + "zip.addFolder({ path = dir .. '/a.zip', folder = dir .. '/src', listener = record })"));
        // addFolder keeps the folder's name, so the second copy of src sits under src/ beside the
        // first copy's root entries.
        assertEquals(Set.of("a.txt", "b.txt", "sub/", "sub/c.txt",
                "src/", "src/a.txt", "src/b.txt", "src/sub/", "src/sub/c.txt"), entries(zip));
    }

    @Test
    public void removeFileLeavesTheOthers() throws Exception {
        // Here file names an entry in the archive, not a path on disk as it does in addFile.
        assertEquals("false false", log(COMPRESS
                + "zip.removeFile({ path = dir .. '/a.zip', file = 'b.txt', listener = record })"));
        assertEquals(Set.of("a.txt", "sub/", "sub/c.txt"), entries(zip));
    }

    @Test
    public void extractFileMakesTheFolder() throws Exception {
        // out does not exist before this call.
        assertEquals("false false", log(COMPRESS
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'a.txt', folder = dir .. '/out', listener = record })"));
        assertArrayEquals(read("src/a.txt"), read("out/a.txt"));
    }

    @Test
    public void uncompressGivesBackTheTree() throws Exception {
        assertEquals("false false", log(COMPRESS
                + "zip.uncompress({ path = dir .. '/a.zip', folder = dir .. '/out', listener = record })"));
        assertArrayEquals(read("src/a.txt"), read("out/a.txt"));
        assertArrayEquals(read("src/b.txt"), read("out/b.txt"));
        assertArrayEquals(read("src/sub/c.txt"), read("out/sub/c.txt"));
    }

    @Test
    public void passwordEncryptsAndIsNeededToExtract() throws Exception {
        // The first three calls use the right password and succeed; both calls with the wrong one
        // report an error, which gives false false false true true.
        assertEquals("false false false true true", log(
                "zip.compress({ path = dir .. '/a.zip', folder = dir .. '/src', password = 'secret', listener = record })\n"
                + "zip.uncompress({ path = dir .. '/a.zip', folder = dir .. '/out', password = 'secret', listener = record })\n"
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'b.txt', folder = dir .. '/one', password = 'secret', listener = record })\n"
                + "zip.uncompress({ path = dir .. '/a.zip', folder = dir .. '/no', password = 'wrong', listener = record })\n"
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'b.txt', folder = dir .. '/no', password = 'wrong', listener = record })"));
        for (FileHeader header : new ZipFile(zip).getFileHeaders()) {
            // Folder entries hold no data and are skipped; every file entry must use ZIP_STANDARD
            // encryption.
            assertTrue(header.isDirectory() || header.getEncryptionMethod() == EncryptionMethod.ZIP_STANDARD);
        }
        assertArrayEquals(read("src/sub/c.txt"), read("out/sub/c.txt"));
        assertArrayEquals(read("src/b.txt"), read("one/b.txt"));
    }

    @Test
    public void levelSetsTheCompression() throws Exception {
        // The second archive gives no level, so it gets the plug-in's default; because a.txt is
        // repetitive, the level-0 archive comes out larger.
        assertEquals("false false", log(
                "zip.compress({ path = dir .. '/0.zip', folder = dir .. '/src', level = 0, listener = record })\n"
                + "zip.compress({ path = dir .. '/9.zip', folder = dir .. '/src', listener = record })"));
        assertTrue(new File(tmp.getRoot(), "0.zip").length() > new File(tmp.getRoot(), "9.zip").length());
    }

    @Test
    public void missingFieldsOrFilesGiveAnError() throws Exception {
        // Eight calls log seven values because the no-op compress records nothing; it builds
        // a.zip, so the last extractFile can fail only on the absent entry none.txt.
        assertEquals("true true true true true true true", log(
                "zip.compress({ folder = dir .. '/src', listener = record })\n"
                + "zip.addFile({ path = dir .. '/a.zip', listener = record })\n"
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'a.txt', listener = record })\n"
                + "zip.addFile({ path = dir .. '/a.zip', file = dir .. '/none.txt', listener = record })\n"
                + "zip.uncompress({ path = dir .. '/none.zip', folder = dir .. '/out', listener = record })\n"
                + COMPRESS.replace("record", "function() end")
                + "zip.compress({ path = dir .. '/b.zip', folder = dir .. '/none', listener = record })\n"
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'none.txt', folder = dir .. '/out', listener = record })"));
    }

    @Test
    public void withoutAListenerTheCallsStillDoTheirWork() throws Exception {
        // Only the last call has a listener, so the log is a single false; zip.compress() with no
        // table must not raise, or main.lua would throw from onCreate.
        assertEquals("false", log("zip.compress({ path = dir .. '/a.zip', folder = dir .. '/src' })\n"
                + "zip.compress()\n"
                + "zip.addFile({ path = dir .. '/a.zip', file = dir .. '/d.txt' })\n"
                + "zip.addFolder({ path = dir .. '/a.zip', folder = dir .. '/src' })\n"
                + "zip.removeFile({ path = dir .. '/a.zip', file = 'b.txt' })\n"
                + "zip.extractFile({ path = dir .. '/a.zip', file = 'a.txt', folder = dir .. '/one' })\n"
                + "zip.uncompress({ path = dir .. '/a.zip', folder = dir .. '/out' })\n"
                + COMPRESS.replace("a.zip", "b.zip")));
        // a.zip comes from compress, then addFile of d.txt and addFolder of src, less the root
        // b.txt; src/b.txt stays, so only the entry named b.txt went.
        assertEquals(Set.of("a.txt", "d.txt", "sub/", "sub/c.txt",
                "src/", "src/a.txt", "src/b.txt", "src/sub/", "src/sub/c.txt"), entries(zip));
        assertArrayEquals(read("src/a.txt"), read("one/a.txt"));
        // out is unpacked after every change, so it holds d.txt.
        assertArrayEquals(read("d.txt"), read("out/d.txt"));
    }
}
