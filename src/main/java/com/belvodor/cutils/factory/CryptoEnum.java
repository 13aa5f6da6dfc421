/*
 * Enumerates the supported cipher choices, each pairing a numeric mode code with a name, and
 * resolves a mode code back to its constant; the factories call getCryptoByMode to decide which
 * implementation to build.
 */
package com.belvodor.cutils.factory;

/**
 * 定义一个枚举来封装加密方式
 */
public enum CryptoEnum {
    /**
     * 不加密或者不解密
     */
    NONE("0", ""),

    /**
     * 通用的SM4加密
     */
    Default("1", "Default"),

    /**
     * 宁夏加密
     */
    NingXia("2", "NingXia"),

    /**
     * 西藏加密
     */
    XiZang("3", "XiZang"),

    /**
     * JSJK加密
     */
    JSJK("4", "JSJK"),

    /**
     * CSSP加密
     */
    CSSP("5", "XinJiang"),

    /**
     * JSLSJ加密
     */
    JSLSJ("6", "JSLSJ"),

    /**
     * DES加密
     */
    DES("98", "DES"),

    /**
     *  AES加密
     */
    AES("99", "AES");

    /**
     * 加密方式
     */
    private final String mode;

    /**
     * 加密名称
     */
    private final String value;

    CryptoEnum(String mode, String value) {
        this.mode = mode;
        this.value = value;
    }

    /**
     * Null, empty and unmatched codes all return NONE; matching is exact string equality, so "05"
     * or " 5" give NONE while "5" gives CSSP.
     */
    public static CryptoEnum getCryptoByMode(String mode) {
        if (null == mode || mode.isEmpty()) {
            return CryptoEnum.NONE;
        } else {
            for (CryptoEnum cryptoEnum : CryptoEnum.values()) {
                if (cryptoEnum.mode.equals(mode)) {
                    return cryptoEnum;
                }
            }
        }
        return CryptoEnum.NONE;
    }

    public String getValue() {
        return value;
    }
}
