/*
 * Tests CryptoUtil mode 4 and SWXA's internal encryption. Mode 4 must round-trip and must also
 * decrypt what mode 1 encrypted with the same key; internal encryption must depend on the device
 * key alone.
 */
package com.belvodor.cutils.sanSec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.belvodor.cutils.CryptoUtil;

import org.junit.jupiter.api.Test;

class SWXATest {

    @Test
    void mode4RoundTripAndFallBackToSm4OfTheKey() {
        String encrypted = CryptoUtil.getEncryptString("4", "swxa-key", "JSJK 文本");
        assertNotEquals("JSJK 文本", encrypted);
        assertEquals("JSJK 文本", CryptoUtil.getDecryptString("4", "swxa-key", encrypted));

        String bySm4 = CryptoUtil.getEncryptString("1", "swxa-key", "sm4 text");
        assertEquals("sm4 text", CryptoUtil.getDecryptString("4", "swxa-key", bySm4));
    }

    @Test
    void internalEncryptionUsesTheDeviceKeyNotTheGivenKey() {
        String encrypted = new SWXA("SM4", "first-key-000000").internalEncryption("device data");
        SWXA other = new SWXA("SM4", "other-key-000000");
        // Two instances built with different keys give the same cipher, so the constructor key
        // plays no part in internalEncryption. Either instance can decrypt the other's output, and
        // equal input gives equal output.
        assertEquals(encrypted, other.internalEncryption("device data"));
        assertEquals("device data", other.internalDecryption(encrypted));
    }
}
