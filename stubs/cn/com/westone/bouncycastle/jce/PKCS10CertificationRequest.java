// Stand-in for the Westone HSM's PKCS#10 request: built with BouncyCastle's PKCS10CertificationRequestBuilder
// and signed through the WestoneProvider.
package cn.com.westone.bouncycastle.jce;

import cn.com.westone.bouncycastle.asn1.x509.X509Name;
import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

public class PKCS10CertificationRequest extends org.bouncycastle.pkcs.PKCS10CertificationRequest {

    public PKCS10CertificationRequest(String signatureAlgorithm, X509Name subject, PublicKey key,
            ASN1Set attributes, PrivateKey signingKey)
            throws SignatureException {
        super(build(signatureAlgorithm, subject, key, attributes, signingKey));
    }

    private static CertificationRequest build(String signatureAlgorithm, X509Name subject, PublicKey key,
            ASN1Set attributes, PrivateKey signingKey)
            throws SignatureException {
        PKCS10CertificationRequestBuilder builder = new PKCS10CertificationRequestBuilder(
                X500Name.getInstance(subject.toASN1Primitive()), SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        if (attributes != null) {
            for (ASN1Encodable element : attributes) {
                Attribute attribute = Attribute.getInstance(element);
                builder.addAttribute(attribute.getAttrType(), attribute.getAttributeValues());
            }
        }
        try {
            return builder.build(new JcaContentSignerBuilder(signatureAlgorithm)
                    .setProvider(WestoneProvider.PROVIDER_NAME).build(signingKey)).toASN1Structure();
        } catch (OperatorCreationException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }
}
