/*
 * Holds the cssp.* settings in static fields so that code with no access to Spring can read them
 * through static getters. Spring fills them when a context registers and refreshes this
 * configuration: it calls each @Value setter on the bean it creates, and the setter copies the
 * property into the shared static field. Every context that does this overwrites the values left
 * by an earlier one.
 */
package com.belvodor.cutils.cssp.encrypt.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * CSSP 密码服务平台配置，由 Spring 从 cssp.* 属性注入到静态字段，CSSP 构造时读取。
 * 属性缺失时为空字符串，上下文仍可启动。
 */
@Configuration
public class CsspAutoConfiguration {

    /**
     * 租户名
     */
    private static String userIdentify;

    /**
     * 租户密码
     */
    private static String userAuthCode;

    /**
     * 应用名
     */
    private static String appCode;

    /**
     * 对称密钥资源地址
     */
    private static String symmetryResourceCode;

    /**
     * 签名密钥资源地址
     */
    private static String signResourceCode;

    /**
     * 平台根地址
     */
    private static String rootUrl;

    @Value("${cssp.userIdentify:}")
    public void setUserIdentify(String userIdentify) {
        CsspAutoConfiguration.userIdentify = userIdentify;
    }

    @Value("${cssp.userAuthCode:}")
    public void setUserAuthCode(String userAuthCode) {
        CsspAutoConfiguration.userAuthCode = userAuthCode;
    }

    @Value("${cssp.appCode:}")
    public void setAppCode(String appCode) {
        CsspAutoConfiguration.appCode = appCode;
    }

    @Value("${cssp.symmetryResourceCode:}")
    public void setSymmetryResourceCode(String symmetryResourceCode) {
        CsspAutoConfiguration.symmetryResourceCode = symmetryResourceCode;
    }

    @Value("${cssp.signResourceCode:}")
    public void setSignResourceCode(String signResourceCode) {
        CsspAutoConfiguration.signResourceCode = signResourceCode;
    }

    @Value("${cssp.rootUrl:}")
    public void setRootUrl(String rootUrl) {
        CsspAutoConfiguration.rootUrl = rootUrl;
    }

    /**
     * The getters return whatever the most recent refreshed context injected. Before any context
     * has run the setters, they return null rather than the empty default.
     */
    public static String getUserIdentify() {
        return userIdentify;
    }

    public static String getUserAuthCode() {
        return userAuthCode;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static String getSymmetryResourceCode() {
        return symmetryResourceCode;
    }

    public static String getSignResourceCode() {
        return signResourceCode;
    }

    public static String getRootUrl() {
        return rootUrl;
    }
}
