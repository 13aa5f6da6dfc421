/*
 * Runs CryptoUtil modes 5 and 6 and the static CSSP calls against CsspPlatformServer, started in
 * this JVM on a port the system picks. Before all tests, a Spring context gets cssp.* properties
 * pointing at that server and is refreshed with CsspAutoConfiguration, which copies them into
 * static fields. CSSP reads those settings when constructed, so tests that call its static methods
 * directly build a CSSP first. Both the context and the server are closed after all tests.
 */
package com.belvodor.cutils.cssp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.core.util.HexUtil;

import com.belvodor.cutils.CryptoUtil;
import com.belvodor.cutils.cssp.encrypt.CSSP;
import com.belvodor.cutils.cssp.encrypt.config.CsspAutoConfiguration;
import com.sun.net.httpserver.HttpServer;

import cssp.server.CsspPlatformServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * CSSP modes 5 and 6 against the in-process stand-in of the platform, configured through Spring.
 */
class CsspPlatformTest {

    /**
     * The server and the context get the same tenant and auth code; getToken succeeds only for
     * this pair.
     */
    private static final String TENANT = "tenant1";
    private static final String AUTH = "auth1";
    private static final String KEY = "cssp-key";
    private static final String TEXT = "身份证号 110101199003074321";

    private static HttpServer server;
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startPlatform() {
        // Port 0 asks the system for a free port, and the real port is read back from the server
        // to build rootUrl.
        server = CsspPlatformServer.start(0, TENANT, AUTH);
        context = new AnnotationConfigApplicationContext();
        // addFirst puts these properties ahead of the other sources, so they win over system
        // properties or environment variables with the same names.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("cssp", Map.of(
                "cssp.userIdentify", TENANT,
                "cssp.userAuthCode", AUTH,
                "cssp.appCode", "app1",
                "cssp.symmetryResourceCode", "sym-res",
                "cssp.signResourceCode", "sign-res",
                "cssp.rootUrl", "http://127.0.0.1:" + server.getAddress().getPort())));
        // Register, then refresh: the refresh runs the @Value setters and fills
        // CsspAutoConfiguration's static fields.
        context.register(CsspAutoConfiguration.class);
        context.refresh();
    }

    @AfterAll
    static void stopPlatform() {
        context.close();
        server.stop(0);
    }

    /**
     * Platform calls take their data as the Base64 of the UTF-8 bytes.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Platform answers carry their result in a nested "data" map.
     */
    private static Object data(Map<String, Object> answer, String field) {
        return ((Map<?, ?>) answer.get("data")).get(field);
    }

    @Test
    void mode5EncryptsThroughThePlatformAndDecryptsBack() {
        String cipher = CryptoUtil.getEncryptString("5", KEY, TEXT);
        assertNotEquals(TEXT, cipher);
        // Encrypting the same text twice gives different ciphers, yet each one still decrypts.
        assertNotEquals(cipher, CryptoUtil.getEncryptString("5", KEY, TEXT), "a fresh data key each time");
        assertEquals(TEXT, CryptoUtil.getDecryptString("5", KEY, cipher));
        // Text that is not a platform cipher comes back unchanged from mode-5 decryption.
        assertEquals("not encrypted", CryptoUtil.getDecryptString("5", KEY, "not encrypted"));

        // where the platform refuses, encryption fails rather than giving back the plain text
        CSSP.userAuthCode = "wrong";
        // userAuthCode is a public static field of CSSP. The wrong value makes the platform
        // refuse, and the finally block restores it so that later tests still authenticate.
        try {
            assertThrows(IllegalStateException.class, () -> CryptoUtil.getEncryptString("5", KEY, TEXT));
        } finally {
            CSSP.userAuthCode = AUTH;
        }
    }

    @Test
    void mode6RoundTripAndPlatformHmac() {
        String cipher = CryptoUtil.getEncryptString("6", KEY, TEXT);
        assertNotEquals(TEXT, cipher);
        assertEquals(TEXT, CryptoUtil.getDecryptString("6", KEY, cipher));

        String hmac = CryptoUtil.getHmacEncryptString("6", KEY, TEXT);
        // The expected HMAC is the platform's Base64 hmac for the text turned into lowercase hex.
        // Mode 6 must match it, repeat it for equal input and change it for different input.
        byte[] platformHmac = Base64.getDecoder().decode((String) data(CSSP.getHmac(b64(TEXT)), "hmac"));
        assertEquals(HexUtil.encodeHexStr(platformHmac), hmac);
        assertEquals(hmac, CryptoUtil.getHmacEncryptString("6", KEY, TEXT));
        assertNotEquals(hmac, CryptoUtil.getHmacEncryptString("6", KEY, TEXT + "!"));
    }

    @Test
    void mode6DecryptsWhatMode1EncryptedWithTheSameKey() {
        String sm4Cipher = CryptoUtil.getEncryptString("1", KEY, TEXT);
        // Mode 6 falls back to SM4 with the key for a cipher the platform cannot decrypt.
        assertEquals(TEXT, CryptoUtil.getDecryptString("6", KEY, sm4Cipher));
    }

    @Test
    void signThenVerify() {
        new CSSP("SM4"); // the constructor loads the settings that the static calls use
        // The signature comes from the "data" map. verify must answer true for the signed text and
        // false once one character is appended.
        String signature = (String) data(CSSP.sign(b64(TEXT)), "signature");
        assertNotNull(signature);
        assertEquals(Boolean.TRUE, data(CSSP.verify(b64(TEXT), signature), "result"));
        assertEquals(Boolean.FALSE, data(CSSP.verify(b64(TEXT + "!"), signature), "result"));
    }

    @Test
    void tokenOnlyForTheRightAuthCode() {
        new CSSP("SM4");
        // A token is issued only for the configured tenant and auth code; a wrong value in either
        // one throws.
        assertNotNull(CSSP.getToken(TENANT, AUTH, "app1", "7"));
        assertThrows(RuntimeException.class, () -> CSSP.getToken(TENANT, "wrong", "app1", "7"));
        assertThrows(RuntimeException.class, () -> CSSP.getToken("other", AUTH, "app1", "7"));
    }

    @Test
    void decryptStrGivesBackWhatIsNotPlatformJson() {
        CSSP cssp = new CSSP("SM4");
        // decryptStr gives back any input that is not a platform answer, including other JSON such
        // as {"a":1}.
        assertEquals("plain text", cssp.decryptStr("plain text", StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", cssp.decryptStr("{\"a\":1}", StandardCharsets.UTF_8));
    }
}
