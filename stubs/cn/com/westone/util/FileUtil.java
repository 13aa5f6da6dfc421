// Stand-in for the Westone HSM's file helper.
package cn.com.westone.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtil {
    private FileUtil() {
    }

    /** The whole file's bytes; an I/O failure is thrown unchecked, as the callers declare none. */
    public static byte[] readFile(String fileName) {
        try {
            return Files.readAllBytes(Paths.get(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
