/*
 * Robolectric tests for FileOperations and FileUtils: the copy status checks, unique naming for
 * copies into the same folder, recursive copy, move and delete with a cancel callback, and path
 * helpers. The refusal helper turns a FileOperationException into its message and gives null when
 * the copy goes ahead.
 */
package net.caltalor.filewidget;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.caltalor.filewidget.files.FileOperationException;
import net.caltalor.filewidget.files.FileOperations;
import net.caltalor.filewidget.files.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.caltalor.filewidget.HomeScreen.*;
import static net.caltalor.filewidget.files.FileOperations.CopyStatus.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own FileOperations.
     */
    private final FileOperations ops = new FileOperations(app());

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String refusal(File source, File target, boolean forceUnique) {
        try {
            // A null fourth argument passes no cancel check.
            ops.copy(source, target, forceUnique, null);
            return null;
        } catch (FileOperationException e) {
            return e.getMessage();
        }
    }

    @Test
    public void tryCopyReportsEachStatusWithoutCopying() throws Exception {
        File dir = folder("ops"), d = folder("ops/d"), dd = folder("ops/dd");
        File a = file(dir, "a.txt", "hi");
        assertEquals(SOURCE_NOT_FOUND, ops.tryCopy(new File(dir, "none"), dd, false));
        assertEquals(TARGET_NOT_FOLDER, ops.tryCopy(a, a, false));
        assertEquals(TARGET_WITHIN_SOURCE, ops.tryCopy(d, d, false));
        assertEquals(TARGET_WITHIN_SOURCE, ops.tryCopy(d, folder("ops/d/sub"), false));
        assertEquals(TARGET_EXISTS, ops.tryCopy(a, dir, false));
        // forceUnique turns TARGET_EXISTS into OK, as a free name will be picked.
        assertEquals(OK, ops.tryCopy(a, dir, true));
        assertEquals(OK, ops.tryCopy(d, dd, false));
        // tryCopy only checks: nothing is written to dd and no "a 2.txt" appears.
        assertEquals(0, dd.list().length);
        assertFalse(new File(dir, "a 2.txt").exists());
    }

    @Test
    public void copyIntoItsOwnFolderPicksTheNextFreeName() throws Exception {
        File dir = folder("ops");
        File a = file(dir, "a.txt", "hi");
        // A fixed timestamp lets the copy's time be compared with the source's.
        a.setLastModified(1_000_000_000_000L);
        assertEquals(new File(dir, "a 2.txt"), ops.copy(a, dir, true, null));
        assertEquals(new File(dir, "a 3.txt"), ops.copy(a, dir, true, null));
        // ".nomedia" counts as an empty name plus extension, so the number goes before the dot: "
        // 2.nomedia".
        assertEquals(new File(dir, " 2.nomedia"), ops.copy(file(dir, ".nomedia", ""), dir, true, null));
        // A name with no extension gets the number at its end.
        assertEquals(new File(dir, "README 2"), ops.copy(file(dir, "README", ""), dir, true, null));
        assertEquals("hi", read(new File(dir, "a 2.txt")));
        assertEquals(a.lastModified(), new File(dir, "a 3.txt").lastModified());
        assertEquals("Target already exists", refusal(a, dir, false));
    }

    @Test
    public void copyMoveAndDeleteWalkFolderTreesAndStopWhenCancelled() throws Exception {
        File d = folder("ops/d"), out = folder("ops/out");
        File a = file(d, "a.txt", "hi");
        file(folder("ops/d/sub"), "x.txt", "x");
        assertEquals("Target folder is within source folder", refusal(d, d, false));
        // A cancel check that returns false stops the copy before anything is written, and copy
        // gives null.
        assertNull(ops.copy(a, out, false, () -> false));
        assertEquals(0, out.list().length);

        File copy = ops.copy(d, out, false, null);
        assertEquals("hi", read(new File(copy, "a.txt")));
        assertEquals("x", read(new File(copy, "sub/x.txt")));
        // Folder copies keep the source folder's timestamp.
        assertEquals(d.lastModified(), copy.lastModified());

        // The copy may go ahead, the delete of the source may not: both files stay.
        int[] allowed = {1};
        // The counter starts at 1: the first check sees 1 > 0, true, and leaves 0; the second sees
        // 0 > 0, false.
        assertNull(ops.move(a, folder("ops/m"), () -> allowed[0]-- > 0));
        assertTrue(a.exists() && new File(folder("ops/m"), "a.txt").exists());
        File moved = ops.move(a, folder("ops/n"), null);
        assertEquals("hi", read(moved));
        assertFalse(a.exists());

        // A cancelled delete gives false and leaves the nested file in place.
        assertFalse(ops.delete(copy, () -> false));
        assertTrue(new File(copy, "sub/x.txt").exists());
        assertTrue(ops.delete(copy, null));
        assertFalse(copy.exists());
    }

    @Test
    public void isWithinIgnoresCaseAndWithExtensionKeepsAnyCase() {
        // Case is ignored when checking containment, and a null child is never within.
        assertTrue(FileUtils.isWithin(new File("/a/b"), new File("/A/B/c")));
        assertFalse(FileUtils.isWithin(new File("/a/b"), null));
        assertEquals(new File("/a/notes.txt"), FileUtils.withExtension(new File("/a/notes"), ".txt"));
        // An extension already present in another case is kept as is.
        assertEquals(new File("/a/N.TXT"), FileUtils.withExtension(new File("/a/N.TXT"), ".txt"));
    }
}
