// Stand-in for the Westone HSM's SM4 key class: a plain SM4 secret key holding its raw bytes.
package cn.com.westone.symmetric;

import javax.crypto.SecretKey;

public class JCESM4Key implements SecretKey {
    private final byte[] key;

    public JCESM4Key(byte[] key) {
        this.key = key.clone();
    }

    @Override
    public String getAlgorithm() {
        return "SM4";
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return key.clone();
    }
}
