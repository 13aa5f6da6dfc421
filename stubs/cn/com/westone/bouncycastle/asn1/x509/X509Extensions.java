// Stand-in for the Westone HSM's X509Extensions: the extension OIDs, BouncyCastle's own.
package cn.com.westone.bouncycastle.asn1.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;

public final class X509Extensions {
    public static final ASN1ObjectIdentifier KeyUsage = Extension.keyUsage;

    private X509Extensions() {
    }
}
