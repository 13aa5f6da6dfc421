/*
 * Sends POST requests over HTTP or HTTPS through one shared JDK HttpClient and returns the
 * response body as text, whatever the status code. doPost URL-encodes a string map into a form
 * body and doPostOfJson posts JSON text. Both go through send, which builds the request, sets the
 * Content-Type and turns an I/O failure or an interruption into an unchecked exception.
 */
package com.belvodor.cutils.cssp.encrypt.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * HTTP(S) 请求工具，基于 JDK 的 HttpClient。
 * 返回响应体文本，由调用方解析；I/O 异常转为非受检异常。
 */
public class HttpClientUtilSsl {

    /**
     * One client is shared by all calls; a JDK HttpClient can send many requests and reuse its
     * connections.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * 以表单（application/x-www-form-urlencoded）方式 POST
     * @param url     地址
     * @param params  表单参数
     * @param charset 编码
     * @return 响应体
     */
    public static String doPost(String url, Map<String, String> params, String charset) {
        // An unknown or unsupported charset name throws here, before any request is made. Pairs
        // follow the map's iteration order, so {a=1, b=x y} becomes "a=1&b=x+y"; a null key or
        // value makes URLEncoder throw.
        Charset cs = Charset.forName(charset);
        String form = params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), cs) + "=" + URLEncoder.encode(e.getValue(), cs))
                .collect(Collectors.joining("&"));
        // The charset that encoded the form is also named in the Content-Type and used to write
        // the body bytes, so the server decodes with the same one.
        return send(url, "application/x-www-form-urlencoded; charset=" + cs.name(), form, cs);
    }

    /**
     * 以 JSON 方式 POST
     * @param url  地址
     * @param json JSON 文本
     * @return 响应体
     */
    public static String doPostOfJson(String url, String json) {
        // JSON is always sent as UTF-8, and the header says so.
        return send(url, "application/json; charset=UTF-8", json, StandardCharsets.UTF_8);
    }

    private static String send(String url, String contentType, String body, Charset charset) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body, charset))
                .build();
        try {
            // The body is decoded as UTF-8 no matter what charset the response headers announce.
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (IOException e) {
            throw new UncheckedIOException("POST " + url + " failed", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so that code further up still sees the interruption
            // after it is wrapped.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("POST " + url + " interrupted", e);
        }
    }
}
