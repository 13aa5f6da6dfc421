package com.belvodor.cutils.example;

import com.belvodor.cutils.CryptoUtil;
import com.belvodor.cutils.cssp.encrypt.config.CsspAutoConfiguration;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example: encrypts, decrypts and hashes each text given on the command line.
 * Arguments: mode key text... ; cssp.* settings given as -D properties reach modes 5 and 6.
 */
public class CryptoExample {

    public static void main(String[] args) {
        // The context is opened first so the cssp.* settings are in CsspAutoConfiguration before
        // modes 5 and 6 build their platform client. Closing it ends the Spring context only.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CsspAutoConfiguration.class)) {
            // At least a mode and a key must be given; fewer arguments throw
            // ArrayIndexOutOfBoundsException.
            String mode = args[0];
            CryptoUtil.initSymmetricCrypto(mode, args[1]);
            for (int i = 2; i < args.length; i++) {
                String encrypted = CryptoUtil.getEncryptString(args[i]);
                System.out.println(args[i] + " -> " + encrypted + " -> " + CryptoUtil.getDecryptString(encrypted)
                        + ", hmac " + CryptoUtil.getHmacEncryptString(mode, args[i]));
            }
        }
    }
}
