// Stand-in for the Sansec HSM vendor's Base64 encoder: BouncyCastle's own, under the vendor's name.
package com.sansec.util.encoders;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
