/*
 * Tests WSTUtil on WestoneProvider, which is registered once before all tests. Covers SM4 work
 * keys for strings, streams and ECB, a work key wrapped for a device public key, and SM2 and RSA
 * signing and encryption by device key index. Also covers SM3 hashes and HMACs over files, random
 * bytes, and certificates, CRLs and a PKCS#10 request that are built and then read back. Expected
 * hashes and MACs are computed separately with Bouncy Castle, and files go into a JUnit temporary
 * directory.
 */
package com.belvodor.cutils.westoneSecurity;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.westone.asymmetric.JCERSAPrivateKey;
import cn.com.westone.asymmetric.JCESM2PublicKey;
import cn.com.westone.bouncycastle.jce.PKCS10CertificationRequest;
import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;

import java.io.*;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.security.spec.RSAPublicKeySpec;
import java.util.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.jcajce.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class WSTUtilTest {
    private static final byte[] DATA = "字段级加密 field-level encryption".getBytes(StandardCharsets.UTF_8);
    /**
     * A copy of DATA with the lowest bit of its first byte flipped; a signature over DATA must not
     * verify for it.
     */
    private static final byte[] ALTERED = DATA.clone();
    static {
        ALTERED[0] ^= 1;
    }
    /**
     * The issuer and subject names shared by the certificates, the CRL and the request.
     */
    private static final String CA = "CN=Test CA,O=Belvodor", USER = "CN=Field User,O=Belvodor";

    /**
     * JUnit gives each test a fresh temporary directory and removes it afterwards.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void registerProvider() {
        Security.addProvider(new WestoneProvider());
    }

    @Test
    void stringsAndStreamsRoundTrip() throws Exception {
        Key key = WSTUtil.generateWorkKey("SM4", 128);
        assertEquals("中文Abcd%^&&12qw", WSTUtil.decStringByKey(key, WSTUtil.encStringByKey(key, "中文Abcd%^&&12qw")));

        // 2×PACKAGE_LENGTH+1000 bytes makes the stream calls handle two full packages and a
        // partial last one; seed 7 makes the data the same on every run.
        byte[] plain = new byte[2 * WSTUtil.PACKAGE_LENGTH + 1000];
        new Random(7).nextBytes(plain);
        // The two stream variants must produce identical ciphers, and each must decrypt the cipher
        // the other produced.
        byte[] enc = pipe(plain, (in, out) -> WSTUtil.encOrDecStreamByKey(key, in, out, true));
        assertArrayEquals(enc, pipe(plain, (in, out) -> WSTUtil.encOrDecStreamByKeyEx(key, in, out, true)));
        assertArrayEquals(plain, pipe(enc, (in, out) -> WSTUtil.encOrDecStreamByKey(key, in, out, false)));
        assertArrayEquals(plain, pipe(enc, (in, out) -> WSTUtil.encOrDecStreamByKeyEx(key, in, out, false)));
    }

    @Test
    void ecbFormRoundTrips() throws Exception {
        Key key = WSTUtil.generateWorkKey("SM4", 128);
        byte[] enc = WSTUtil.encOrDecByKey(key, DATA, "ECB", "PKCS5Padding", null, true);
        assertArrayEquals(DATA, WSTUtil.encOrDecByKey(key, enc, "ECB", "PKCS5Padding", null, false));
        // Thirty-two zero bytes under ECB without padding form two equal blocks that encrypt to
        // equal halves, which shows that each block is encrypted on its own.
        byte[] twoBlocks = WSTUtil.encOrDecByKey(key, new byte[32], "ECB", "NoPadding", null, true);
        assertArrayEquals(Arrays.copyOf(twoBlocks, 16), Arrays.copyOfRange(twoBlocks, 16, 32));
    }

    @Test
    void workKeyWrappedForDeviceKeyUnwrapsOnlyWithIt() throws Exception {
        Key key = WSTUtil.generateWorkKey("SM4", 128);
        // A work key wrapped with device public key 2 unwraps to the same bytes with private key
        // index 2, while index 3 rejects it with InvalidKeyException.
        byte[] wrapped = WSTUtil.wrapByPubKey(key, WSTUtil.getPubKeyByIndex(2));
        assertArrayEquals(key.getEncoded(), WSTUtil.unwrapByPriKeyIndex(2, wrapped).getEncoded());
        assertThrows(InvalidKeyException.class, () -> WSTUtil.unwrapByPriKeyIndex(3, wrapped));
    }

    @Test
    void signaturesVerifyOnlyForTheSignedData() throws Exception {
        byte[] sm2Sig = WSTUtil.doSM2Sign(1, DATA);
        // Both buildPublicKeyByRef and buildPublicKey turn device public key 1 into a key that
        // verifies the SM2 signature.
        PublicKey sm2Pub = WSTUtil.buildPublicKeyByRef(WSTUtil.getPubKeyByIndex(1));
        assertTrue(WSTUtil.doSM2Verify(DATA, sm2Sig, sm2Pub));
        assertTrue(WSTUtil.doVerify(DATA, sm2Sig, WSTUtil.buildPublicKey(WSTUtil.getPubKeyByIndex(1))));
        assertFalse(WSTUtil.doSM2Verify(ALTERED, sm2Sig, sm2Pub));

        byte[] rsaSig = WSTUtil.doRSASign(1, DATA);
        // The RSA signature is checked with a public key rebuilt from the device private key
        // handle of the same index.
        PublicKey rsaPub = rsaPublicKey(1);
        assertTrue(WSTUtil.doVerify(DATA, rsaSig, rsaPub));
        assertFalse(WSTUtil.doVerify(ALTERED, rsaSig, rsaPub));
    }

    @Test
    void asymmetricEncryptionRoundTrips() throws Exception {
        // SM2 encrypts with a public key and decrypts with the private key handle of the same
        // index, and RSA does the same.
        byte[] sm2 = WSTUtil.sm2Enc(DATA, WSTUtil.buildPublicKeyByRef(WSTUtil.getPubKeyByIndex(1)));
        assertArrayEquals(DATA, WSTUtil.sm2Dec(sm2, WSTUtil.getPriKeyHandleByIndex("SM2", 1)));
        byte[] rsa = WSTUtil.rsaEnc(DATA, rsaPublicKey(1));
        assertArrayEquals(DATA, WSTUtil.rsaDec(rsa, WSTUtil.getPriKeyHandleByIndex("RSA", 1)));
    }

    @Test
    void hashHmacAndRandom() throws Exception {
        // The expected SM3 hash, 32 bytes, is computed in memory with Bouncy Castle and compared
        // with what hashStream reads from the file.
        String file = Files.write(tmp.resolve("data.bin"), DATA).toString();
        SM3Digest sm3 = new SM3Digest();
        sm3.update(DATA, 0, DATA.length);
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);
        assertArrayEquals(hash, WSTUtil.hashStream("SM3", file));

        // The HMAC key is the encoded bytes of a new SM4 key, and HMAC-SM3 gives 32 bytes.
        Key macKey = WSTUtil.generateWorkKey("SM4", 128);
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter(macKey.getEncoded()));
        hmac.update(DATA, 0, DATA.length);
        byte[] mac = new byte[32];
        hmac.doFinal(mac, 0);
        assertArrayEquals(mac, WSTUtil.hmacStream(macKey, "HMACSM3", file));
        // 37 is not a block multiple, so this checks that generateRandom returns exactly the count
        // asked for.
        assertEquals(37, WSTUtil.generateRandom(37).length);
    }

    @Test
    void certificateAndCrlAreReadBack() throws Exception {
        // getX509Certificates uses the JDK's own X.509 factory, which knows no sm2p256v1 key (see the report),
        // so the SM2-signed certificate is for the RSA device key
        PrivateKey caKey = WSTUtil.getPriKeyHandleByIndex("SM2", 1);
        PublicKey userPub = rsaPublicKey(1);
        BigInteger serial = BigInteger.valueOf(42);
        // Valid from now for one day: 86,400,000 ms is 24 hours.
        Date now = new Date(), later = new Date(now.getTime() + 86_400_000L);
        // The certificate is issued for the RSA public key and signed by SM2 device key 1 with
        // SM3WithSM2. verify checks that issuer signature with device public key 1 through the
        // Westone provider.
        X509Certificate cert = WSTUtil.createCert(userPub, caKey, "SM3WithSM2", serial, CA, USER, now, later);
        cert.verify(WSTUtil.buildPublicKeyByRef(WSTUtil.getPubKeyByIndex(1)), WestoneProvider.PROVIDER_NAME);

        Path certFile = Files.write(tmp.resolve("user.cer"), cert.getEncoded());
        try (InputStream in = Files.newInputStream(certFile)) {
            // getPubKeyFromCert reads the DER file and must yield the same encoded key.
            assertArrayEquals(userPub.getEncoded(), WSTUtil.getPubKeyFromCert(in).getEncoded());
        }
        // getX509Certificates parses the file into exactly one certificate, which carries serial
        // 42 and the RSA key.
        List<X509Certificate> certs = WSTUtil.getX509Certificates(certFile.toString());
        assertEquals(1, certs.size());
        assertEquals(serial, certs.get(0).getSerialNumber());
        assertArrayEquals(userPub.getEncoded(), certs.get(0).getPublicKey().getEncoded());

        // A CRL from the same issuer that revokes serial 42 for key compromise, signed with the
        // same SM2 key; getX509Crls must find that entry.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(CA), now);
        crl.addCRLEntry(serial, now, CRLReason.keyCompromise);
        byte[] crlBytes = crl.build(new JcaContentSignerBuilder("SM3WithSM2")
                .setProvider(WestoneProvider.PROVIDER_NAME).build(caKey)).getEncoded();
        List<X509CRL> crls = WSTUtil.getX509Crls(Files.write(tmp.resolve("ca.crl"), crlBytes).toString());
        assertEquals(1, crls.size());
        assertNotNull(crls.get(0).getRevokedCertificate(serial));

        // the key read back from a certificate for an SM2 device key verifies that key's signatures and wraps for it
        X509Certificate sm2Cert = WSTUtil.createCert(WSTUtil.buildPublicKeyByRef(WSTUtil.getPubKeyByIndex(5)), caKey,
                "SM3WithSM2", serial, CA, USER, now, later);
        // Here the key is read from the certificate bytes in memory instead of from a file.
        PublicKey certKey = WSTUtil.getPubKeyFromCert(new ByteArrayInputStream(sm2Cert.getEncoded()));
        byte[] sig = WSTUtil.doSM2Sign(5, DATA);
        assertTrue(WSTUtil.doSM2Verify(DATA, sig, certKey));
        assertFalse(WSTUtil.doSM2Verify(ALTERED, sig, certKey));
        Key workKey = WSTUtil.generateWorkKey("SM4", 128);
        assertArrayEquals(workKey.getEncoded(),
                WSTUtil.unwrapByPriKeyIndex(5, WSTUtil.wrapByPubKey(workKey, certKey)).getEncoded());
    }

    @Test
    void certRequestSignatureVerifies() throws Exception {
        // The request names USER and is signed with SM2 device key pair 2, and its signature is
        // checked with public key 2 through the provider.
        JCESM2PublicKey pub = WSTUtil.buildPublicKeyByRef(WSTUtil.getPubKeyByIndex(2));
        PKCS10CertificationRequest req = WSTUtil.createCertRequest(USER, pub, WSTUtil.getPriKeyHandleByIndex("SM2", 2));
        assertEquals(new X500Name(USER), req.getSubject());
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder()
                .setProvider(WestoneProvider.PROVIDER_NAME).build(pub)));
    }

    /**
     * Builds a plain JDK RSA public key from the modulus and public exponent that the device
     * private key handle exposes.
     */
    private static PublicKey rsaPublicKey(int index) throws Exception {
        JCERSAPrivateKey key = (JCERSAPrivateKey) WSTUtil.getPriKeyHandleByIndex("RSA", index);
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    /**
     * Lets a lambda that throws checked exceptions drive a stream method.
     */
    private interface StreamCall {
        void run(InputStream in, OutputStream out) throws Exception;
    }

    /**
     * Feeds the data to call as an in-memory input stream and returns everything it wrote.
     */
    private static byte[] pipe(byte[] data, StreamCall call) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call.run(new ByteArrayInputStream(data), out);
        return out.toByteArray();
    }
}
