/*
 * Checks that readFiletoByteArray returns a file's exact bytes and throws IOException for a file
 * that does not exist.
 */
package cz.norbebex.commontools.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void readsWholeFileAndMissingFileThrows(@TempDir Path dir) throws IOException {
        // The non-ASCII letters make the data longer in bytes than in characters, so a
        // character-based read would not give an equal array.
        byte[] data = "obsah souboru\n\u017elu\u0165ou\u010dk\u00fd".getBytes("UTF-8");
        File file = Files.write(dir.resolve("a.txt"), data).toFile();
        assertArrayEquals(data, FileUtils.readFiletoByteArray(file));
        assertThrows(IOException.class, () -> FileUtils.readFiletoByteArray(dir.resolve("none.txt").toFile()));
    }
}
