/*
 * Caches one digester per CryptoEnum constant, built lazily under a class lock with a second check
 * so concurrent first calls create only one instance.
 */
package com.belvodor.cutils.factory;

import cn.hutool.crypto.digest.Digester;
import cn.hutool.crypto.digest.SM3;

import com.belvodor.cutils.cssp.jslsj.CSSPJSHMac;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 摘要工厂
 */
public class DigesterFactory {

    // 存储已加载的摘要工具，静态，final
    private final static Map<CryptoEnum, Digester> digesterMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 获取摘要工具
     */
    public static Digester createInstance(String mode) {

        // No key is involved, so the cache is keyed on the resolved constant alone.
        CryptoEnum cryptoEnum = CryptoEnum.getCryptoByMode(mode);

        // 如果hash表没有,则需要去加载并创建一个对象出来
        if (!digesterMap.containsKey(cryptoEnum)) {

            // 加线程锁
            synchronized (DigesterFactory.class) {

                // 先校验一次，防止本身线程被重复加载
                if (!digesterMap.containsKey(cryptoEnum)) {

                    Digester digester =
                            switch (cryptoEnum) {
                                case JSLSJ -> new CSSPJSHMac("SM3");
                                // Every mode except JSLSJ, including NONE and unknown codes, gets
                                // a plain SM3 digester, though each constant holds its own cached
                                // instance.
                                default -> new SM3();
                            };

                    digesterMap.put(cryptoEnum, digester);
                }
            }
        }
        return digesterMap.get(cryptoEnum);
    }
}
