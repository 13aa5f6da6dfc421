// Stand-in for the Westone HSM's X509Name: BouncyCastle's own.
package cn.com.westone.bouncycastle.asn1.x509;

@SuppressWarnings("deprecation")
public class X509Name extends org.bouncycastle.asn1.x509.X509Name {
    public X509Name(String dirName) {
        super(dirName);
    }
}
