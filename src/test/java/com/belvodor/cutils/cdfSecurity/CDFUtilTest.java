/*
 * Tests CryptoUtil mode 3 and the CDFUtil symmetric helpers on the CDFJCE provider, which is
 * registered once before all tests. Mode 3 must round-trip and must also decrypt what mode 1
 * encrypted with the same key. sysEnc and sysDec are checked in CBC and ECB, with and without a
 * key id, and internalSymEncrypt and internalSymDecrypt are checked for their choice of key by key
 * id.
 */
package com.belvodor.cutils.cdfSecurity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdf.jce.provider.CDFJCE;

import com.belvodor.cutils.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CDFUtilTest {

    /**
     * 16 bytes, the SM4 block size; at 605 it also serves as exactly one block of plain data.
     */
    private static final byte[] IV = "8765432187654321".getBytes();

    /**
     * In UTF-8 this text is 10 bytes (4 ASCII plus two 3-byte characters), less than one block.
     */
    private static final byte[] DATA = "CDF 数据".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void registerProvider() {
        Security.addProvider(new CDFJCE());
    }

    @Test
    void mode3RoundTripAndFallBackToSm4OfTheKey() {
        String encrypted = CryptoUtil.getEncryptString("3", "cdf-key", "西藏 text");
        assertNotEquals("西藏 text", encrypted);
        assertEquals("西藏 text", CryptoUtil.getDecryptString("3", "cdf-key", encrypted));

        String bySm4 = CryptoUtil.getEncryptString("1", "cdf-key", "sm4 text");
        // A mode-1 cipher passed to mode 3 still decrypts, through the fallback to SM4 with the
        // same key.
        assertEquals("sm4 text", CryptoUtil.getDecryptString("3", "cdf-key", bySm4));
    }

    @Test
    void sysEncAndSysDecWithAGeneratedKey() {
        SecretKey key = CDFUtil.generateKey("SM4", CDFUtil.DEFAULT_KEY_LENGTH);
        // DEFAULT_KEY_LENGTH gives a 16-byte, 128-bit SM4 key.
        assertEquals(16, key.getEncoded().length);
        for (String mode : new String[]{"CBC", "ECB"}) {
            byte[] encrypted = CDFUtil.sysEnc(key, DATA, mode, IV, true);
            assertFalse(Arrays.equals(DATA, encrypted));
            assertArrayEquals(DATA, CDFUtil.sysDec(key, encrypted, mode, IV, true));

            // Adding key id 9 to the explicit key gives the same cipher as leaving it out, so the
            // given key alone decides the result.
            byte[] withKeyId = CDFUtil.sysEnc(key, 9, DATA, mode, IV, true);
            assertArrayEquals(encrypted, withKeyId);
            assertArrayEquals(DATA, CDFUtil.sysDec(key, 9, withKeyId, mode, IV, true));
        }
        // without padding, only whole blocks are taken
        assertNull(CDFUtil.sysEnc(key, DATA, "ECB", null, false));
        // Without padding, the 10-byte DATA gives null, while the 16-byte IV array is one whole
        // block and encrypts to 16 bytes.
        assertEquals(16, CDFUtil.sysEnc(key, IV, "ECB", null, false).length);
    }

    @Test
    void internalSymEncryptUsesTheDeviceKeyOfTheKeyId() {
        // Key id 200 selects a key held by the provider. With id 201 the cipher differs, and
        // decrypting 200's cipher with id 201 does not give back the data.
        byte[] encrypted = CDFUtil.internalSymEncrypt("SM4", 200, "CBC", true, DATA, IV);
        assertArrayEquals(DATA, CDFUtil.internalSymDecrypt("SM4", 200, "CBC", true, encrypted, IV));
        assertFalse(Arrays.equals(encrypted, CDFUtil.internalSymEncrypt("SM4", 201, "CBC", true, DATA, IV)));
        assertFalse(Arrays.equals(DATA, CDFUtil.internalSymDecrypt("SM4", 201, "CBC", true, encrypted, IV)));

        // ECB uses no IV, so null is passed in both directions.
        byte[] ecb = CDFUtil.internalSymEncrypt("SM4", 200, "ECB", true, DATA, null);
        assertArrayEquals(DATA, CDFUtil.internalSymDecrypt("SM4", 200, "ECB", true, ecb, null));
    }
}
