/*
 * Builds and caches one symmetric cipher per pair of resolved mode and padded key, so repeated
 * calls with the same arguments share an instance. createInstance resolves the mode through
 * CryptoEnum and pads the key. It then uses double-checked locking on the class, so only one
 * thread builds a missing entry while lookups of cached entries skip the lock. CryptoAndKey is the
 * cache key that ties mode and key together.
 */
package com.belvodor.cutils.factory;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.symmetric.AES;
import cn.hutool.crypto.symmetric.DES;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.belvodor.cutils.cdfSecurity.CDF;
import com.belvodor.cutils.cssp.encrypt.CSSP;
import com.belvodor.cutils.cssp.jslsj.CSSPJS;
import com.belvodor.cutils.sanSec.SWXA;
import com.belvodor.cutils.westoneSecurity.WST;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * @description: 加密工厂
 */
public class CryptoFactory {

    // 存储已加载的加密工厂，静态，final
    private final static Map<CryptoAndKey,  SymmetricCrypto> symmetricCryptoMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 获取加密工具
     */
    public static SymmetricCrypto createInstance(String mode, String key) {

        // 整理key，右侧补0至16位
        CryptoEnum cryptoEnum = CryptoEnum.getCryptoByMode(mode);
        // Keys shorter than 16 characters get trailing '0's, e.g. "abc" becomes
        // "abc0000000000000", so the same short key always reaches the same cache entry and cipher
        // key.
        key = StrUtil.padAfter(key, 16, '0');

        // 创建对象
        CryptoAndKey cryptoAndKey = new CryptoAndKey(cryptoEnum, key);

        // 如果hash表没有,则需要去加载并创建一个对象出来
        if (!symmetricCryptoMap.containsKey(cryptoAndKey)) {

            // 加线程锁
            synchronized (CryptoFactory.class) {

                // 先校验一次，防止本身线程被重复加载
                if (!symmetricCryptoMap.containsKey(cryptoAndKey)) {

                    // Some branches use the padded key and others take only the algorithm name, so
                    // for NingXia and CSSP the cache still holds one entry per distinct key even
                    // though each entry is built the same way.
                    SymmetricCrypto crypto =
                            switch (cryptoEnum) {
                                case Default -> new SM4(key.getBytes());
                                case NingXia -> new WST("SM4");
                                case XiZang -> new CDF("SM4",key);
                                case JSJK -> new SWXA("SM4", key);
                                case CSSP -> new CSSP("SM4");
                                case JSLSJ -> new CSSPJS("SM4",key);
                                case DES -> new DES(key.getBytes());
                                case AES -> new AES(key.getBytes());
                                // NONE lands here; null is stored, and since containsKey is then
                                // true, later calls return null without rebuilding.
                                default -> null;
                            };

                    symmetricCryptoMap.put(cryptoAndKey, crypto);
                }
            }
        }
        return symmetricCryptoMap.get(cryptoAndKey);
    }

    private static class CryptoAndKey {

        private final CryptoEnum cryptoEnum;
        private final String key;

        private CryptoAndKey(CryptoEnum cryptoEnum, String key) {
            this.cryptoEnum = cryptoEnum;
            this.key = key;
        }

        private CryptoEnum getCryptoEnum() {
            return cryptoEnum;
        }

        private String getKey() {
            return key;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CryptoAndKey)) {
                return false;
            }
            CryptoAndKey compareObj = (CryptoAndKey) obj;
            if (this == compareObj) {
                return true;
            }
            // Enum constants compare by identity; Objects.equals also handles a null key.
            return this.cryptoEnum == compareObj.getCryptoEnum()
                    && Objects.equals(this.key, compareObj.getKey());
        }

        @Override
        public int hashCode() {
            return Objects.hash(cryptoEnum, key);
        }
    }
}
