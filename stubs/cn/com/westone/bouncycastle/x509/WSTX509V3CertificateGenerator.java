// Stand-in for the Westone HSM's X.509 v3 certificate generator: built with BouncyCastle's
// X509v3CertificateBuilder and signed through the named provider.
package cn.com.westone.bouncycastle.x509;

import cn.com.westone.bouncycastle.asn1.x509.X509Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class WSTX509V3CertificateGenerator {
    private BigInteger serialNumber;
    private X509Name issuer;
    private X509Name subject;
    private Date notBefore;
    private Date notAfter;
    private String signatureAlgorithm;
    private PublicKey publicKey;
    private final List<Extension> extensions = new ArrayList<>();

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIssuerDN(X509Name issuer) {
        this.issuer = issuer;
    }

    public void setNotBefore(Date date) {
        notBefore = date;
    }

    public void setNotAfter(Date date) {
        notAfter = date;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setSubjectDN(X509Name subject) {
        this.subject = subject;
    }

    public void setPublicKey(PublicKey key) {
        publicKey = key;
    }

    public void addExtension(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value) {
        try {
            extensions.add(new Extension(oid, critical, value.toASN1Primitive().getEncoded()));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode extension " + oid, e);
        }
    }

    /** Signs the certificate with the key through the named provider. */
    public X509Certificate generate(PrivateKey key, String provider)
            throws CertificateEncodingException, NoSuchProviderException, SignatureException {
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                X500Name.getInstance(issuer.toASN1Primitive()), serialNumber, notBefore, notAfter,
                X500Name.getInstance(subject.toASN1Primitive()), SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
        try {
            for (Extension extension : extensions) {
                builder.addExtension(extension);
            }
            byte[] encoded = builder.build(signer(key, provider)).getEncoded();
            return (X509Certificate) CertificateFactory.getInstance("X.509", provider)
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (IOException | CertificateException e) {
            throw new CertificateEncodingException(e.getMessage(), e);
        }
    }

    private ContentSigner signer(PrivateKey key, String provider)
            throws SignatureException {
        try {
            return new JcaContentSignerBuilder(signatureAlgorithm).setProvider(provider).build(key);
        } catch (OperatorCreationException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }
}
