package com.belvodor.cutils.westoneSecurity;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;

import com.belvodor.cutils.CryptoUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.StringJoiner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class WSTCryptoTest {

    /** main writes its key files into the working directory, so it runs in a child JVM in a temporary one. */
    @Test
    void mainRunsTwiceTheSecondTimeOnTheKeyFilesOfTheFirst(@TempDir Path dir) throws Exception {
        byte[] keyFile = null;
        for (int run = 1; run <= 2; run++) {
            // The child runs on this JVM's own java binary, in the temporary directory, so the key
            // files land there.
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath(), WSTCrypto.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The child's output is the failure message, so a failed run shows what main printed.
            assertEquals(0, p.waitFor(), out);
            assertTrue(out.contains("dataDec is equal with dataIn, success!"), out);
            assertTrue(out.contains("mac is equal, success!"), out);
            byte[] now = Files.readAllBytes(dir.resolve(WSTCrypto.ENC_KEY_FILE_NAME));
            if (keyFile != null) {
                assertArrayEquals(keyFile, now, "the second run must reuse the first run's key file");
            }
            keyFile = now;
        }
    }

    /** WST's shipped work keys were wrapped for one deployment's device: on the stand-in mode 2 can't encrypt. */
    @Test
    void mode2RefusesToEncryptWhereTheShippedWorkKeysDoNotUnwrap() {
        // Encryption throws rather than returning plain text. Decryption of a non-ciphertext still
        // gives the text back.
        assertThrows(IllegalStateException.class, () -> CryptoUtil.getEncryptString("2", "wst-key", "宁夏 text"));
        assertEquals("宁夏 text", CryptoUtil.getDecryptString("2", "wst-key", "宁夏 text"));
    }

    /** From a packaged jar the class path has no root folder to find. */
    @Test
    void wstStartsWhereTheClassPathHasNoRootFolder() {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A loader with no parent and no classes finds no class-path resources, as from a packaged
        // jar.
        thread.setContextClassLoader(new ClassLoader(null) {});
        try {
            assertDoesNotThrow(() -> new WST("SM4"));
        } finally {
            // The thread's own loader is put back, so later tests on this thread are not affected.
            thread.setContextClassLoader(loader);
        }
    }

    /** java.class.path, plus where main's classes come from for a launcher that loads them on its own. */
    private static String classPath() throws Exception {
        // The code-source location of each class is added because a launcher may load them outside
        // java.class.path. Duplicate entries do no harm.
        StringJoiner cp = new StringJoiner(File.pathSeparator, System.getProperty("java.class.path") + File.pathSeparator, "");
        for (Class<?> c : new Class<?>[] {WSTCrypto.class, WestoneProvider.class, BouncyCastleProvider.class, LoggerFactory.class}) {
            cp.add(Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        }
        return cp.toString();
    }
}
