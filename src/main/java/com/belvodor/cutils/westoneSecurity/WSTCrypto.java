/*
 * Manages SM4 work keys kept in files as wrapped blobs, and finds the hsminfo.properties path.
 * loadSm4KeyFromFile returns a cached key or reads the file and unwraps it with private key index
 * 1. When the file is missing or empty, it instead generates a 128-bit SM4 key, wraps it with the
 * public key of that index, writes the file and caches the plain key. main registers the Westone
 * provider and runs two self-checks: an SM4 string round trip and an HMAC-SM3 repeatability test.
 */
package com.belvodor.cutils.westoneSecurity;

import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.Key;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSTCrypto {

    private static final Logger log = LoggerFactory.getLogger(WSTCrypto.class);

    public static final String ENC_KEY_FILE_NAME = "enc_work.key";
    public static final String MAC_KEY_FILE_NAME = "mac_work.key";



    public static void main(String[] args) {

        // Mac.getInstance with WestoneProvider.PROVIDER_NAME in the tests needs this registration
        // first.
        Security.addProvider(new WestoneProvider());
        log.warn("WST config file path: "+ getRealFile());

        testStringEncDec();

        testHmac();

    }

    public static void testStringEncDec() {
        System.out.println(getMethodName());

        Key sm4Key = loadSm4KeyFromFile(ENC_KEY_FILE_NAME);
        if (sm4Key == null) {
            return;
        }

        // Mixed Chinese, Latin, digits and symbols check that non-ASCII text survives encrypt then
        // decrypt.
        String dataIn = "中文Abcd%^&&12qw";
        try {
            String dataEnc = WSTUtil.encStringByKey(sm4Key, dataIn);
            String dataDec = WSTUtil.decStringByKey(sm4Key, dataEnc);

            System.out.printf("dataIn: %s, len: %d\n", dataIn, dataIn.length());
            System.out.printf("dataEnc: %s, len: %d\n", dataEnc, dataEnc.length());
            System.out.printf("dataDec: %s, len: %d\n", dataDec, dataDec.length());

            if (dataDec.equals(dataIn)) {
                System.out.printf("dataDec is equal with dataIn, success!\n\n");
            } else {
                System.out.printf("dataDec is not equal with dataIn, failed!\n\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void testHmac() {
        System.out.println(getMethodName());

        // The MAC key file goes through the same SM4 loader, so a missing file yields a freshly
        // generated 128-bit SM4 key used as the HMAC-SM3 key.
        Key macKey = loadSm4KeyFromFile(MAC_KEY_FILE_NAME);
        if (macKey == null) {
            return;
        }

        byte[] dataIn = "中文Abcd%^&&12qw123456".getBytes();
        try {
            Mac hmacsm3 = Mac.getInstance("HMACSM3", WestoneProvider.PROVIDER_NAME);
            hmacsm3.init(macKey);
            hmacsm3.update(dataIn);
            byte[] result = hmacsm3.doFinal();

            // A second, separately created Mac must give identical bytes; success is printed only
            // on a match, and nothing is printed otherwise.
            hmacsm3 = Mac.getInstance("HMACSM3", WestoneProvider.PROVIDER_NAME);
            hmacsm3.init(macKey);
            hmacsm3.update(dataIn);
            byte[] result2 = hmacsm3.doFinal();

            if (Arrays.equals(result, result2)) {
                System.out.printf("mac is equal, success!\n\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Cache keyed by file name; only keys that were unwrapped or generated are stored, so a failed
     * load is retried on the next call.
     */
    private static HashMap<String,Key> keyHashMap = new HashMap<String,Key>();
    /**
     * 从文件中加载工作密钥
     */
    public static Key loadSm4KeyFromFile(String fileName) {

        Key key = keyHashMap.get(fileName);

        if(null!=key) return key;

        // Index 1 is the same private key index the WST constructor uses for its embedded keys.
        int vsmKeyIndex = 1;
        byte[] keyData = readDataFromFile(fileName);

        if (keyData != null) {
            try {
                key = WSTUtil.unwrapByPriKeyIndex(vsmKeyIndex, keyData);
                keyHashMap.put(fileName,key);
                return key;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On unwrap failure no new key is generated, so a readable key file is never
            // overwritten.
            return null;
        }

        // a key file with content that could not be read is kept, not replaced by a new key
        if (new File(fileName).length() > 0) {
            return null;
        }

        // Reached only when the file length is 0, which java.io.File also reports for a file that
        // does not exist.
        try {
            key = WSTUtil.generateWorkKey(WSTUtil.ALGO_NAME_SM4, 128);

            byte[] pkRef = WSTUtil.getPubKeyByIndex(vsmKeyIndex);
            keyData = WSTUtil.wrapByPubKey(key, pkRef);

            // writeDataToFile throws IllegalStateException on failure; the catch below turns that
            // into null, and the new key is not cached.
            writeDataToFile(fileName, keyData);

            keyHashMap.put(fileName,key);
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] readDataFromFile(String fileName) {
        FileInputStream in = null;

        try {
            File file = new File(fileName);
            int len = (int) file.length();
            // Only lengths 17 to 4095 bytes are read; for example a 16-byte file, or a missing one
            // of length 0, gives null.
            if (len <= 16 || len >= 4096) {
                return null;
            }

            in = new FileInputStream(fileName);
            byte[] keyData = new byte[len];
            len = in.read(keyData);

            return keyData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    public static String getRealFile(){
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource("");
        String defaultPropertiesFilePath = url == null ? "" : url.getPath();
        defaultPropertiesFilePath = defaultPropertiesFilePath.replace("%20", " ");
        // Example: a root path of "/app/classes/" has its last slash at the end, so javaPath
        // becomes "/app/classes" and the first candidate is
        // "/app/classes/conf/hsminfo.properties".
        int lastindex = defaultPropertiesFilePath.lastIndexOf("/");
        if(!"".equals(defaultPropertiesFilePath)){
            String javaPath = defaultPropertiesFilePath.substring(0,lastindex);
            //从classpath目录中获取
            String filePath = javaPath+"/conf/hsminfo.properties";
            if(!"".equals(filePath)&&new File(filePath).exists()){
                return filePath;
            } else{
                //从父目录中获取
                lastindex = javaPath.lastIndexOf("/");
                // With the same example, this second candidate is "/app/conf/hsminfo.properties".
                javaPath = javaPath.substring(0,lastindex)+"/conf/hsminfo.properties";
                if(!"".equals(javaPath)&&new File(javaPath).exists()){
                    return javaPath;
                }
            }
        }

        //从JAVA_HOME中获取
        String javaPath = System.getProperty("java.home");
        if(null!=javaPath&&!"".equals(javaPath)){
            String propertiesPath = javaPath+File.separator+"hsminfo.properties";
            if(new File(propertiesPath).exists()){
                return propertiesPath;
            }
        }

        //从环境变量中获取
        Map<String, String> envVars = System.getenv();
        String filePath = envVars.get("HSMAPI_INFO");
        if(null!=filePath&&!"".equals(filePath)&&new File(filePath).exists()){
            return filePath;
        }
        // When no candidate exists, the result is the classpath root path itself, or "" when there
        // is no root resource, not a properties file.
        return defaultPropertiesFilePath;
    }

    public static void writeDataToFile(String fileName, byte[] keyData) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(fileName);
            out.write(keyData);
        } catch (Exception e) {
            throw new IllegalStateException("write " + fileName + " failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static String getMethodName() {
        final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        // Element 0 is getStackTrace and element 1 this method, so element 2 is the caller whose
        // name is printed.
        return stacktrace[2].getMethodName() + ":";
    }

}
