/*
 * Stand-in for the CSSP crypto service platform, for tests and local runs only (not in the jar).
 * It serves the six paths that com.belvodor.cutils.cssp.encrypt.CSSP builds from cssp.rootUrl,
 * for one tenant, and does the real work with keys held in memory (created on first use, per
 * resource code; one HMAC key for the tenant): SM4 envelope encryption, HMAC-SM3 and SM2 signatures.
 * Nothing is persisted. Refusals (bad sign, unknown tenant, unknown token) get HTTP 401 and no "data".
 * Run: java cssp.server.CsspPlatformServer <port> <tenantCode> <authCode>   (listens on 127.0.0.1)
 */
package cssp.server;

import cn.hutool.crypto.KeyUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.symmetric.SM4;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvodor.cutils.cssp.encrypt.SM.SM3Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CsspPlatformServer {

    private final String tenantCode;
    private final String authCode;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> symKeys = new ConcurrentHashMap<>();
    private final Map<String, SM2> signKeys = new ConcurrentHashMap<>();
    private final byte[] hmacKey = newKey();

    private CsspPlatformServer(String tenantCode, String authCode) {
        this.tenantCode = tenantCode;
        this.authCode = authCode;
    }

    public static void main(String[] args) {
        if (args.length != 3) {
            throw new IllegalArgumentException("usage: java cssp.server.CsspPlatformServer <port> <tenantCode> <authCode>");
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("CSSP stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 for a free port); stop it with server.stop(0). */
    public static HttpServer start(int port, String tenantCode, String authCode) {
        CsspPlatformServer platform = new CsspPlatformServer(tenantCode, authCode);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            for (String path : new String[] {"/cssp-uaa/auth/getToken", "/cssp-server-hmac/hmac/generateHmac",
                    "/cssp-server-sym/symEnc/symEncrypt", "/cssp-server-sym/symDec/symDecrypt",
                    "/cssp-server-asym/aSymSign/InternalSign", "/cssp-server-asym/aSymVerify/InternalVerify"}) {
                server.createContext(path, platform::handle);
            }
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer = new HashMap<>();
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/getToken")) {
                status = getToken(body, answer);
            } else {
                JSONObject request = JSON.parseObject(body);
                JSONObject header = JSON.parseObject(request.getString("header"));
                if (header == null || !tokens.contains(header.getString("token"))) {
                    status = 401;
                } else {
                    answer.put("data", serve(path.substring(path.lastIndexOf('/') + 1), JSON.parseObject(request.getString("content"))));
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.put("detail", String.valueOf(e.getMessage()));
        }
        answer.put("code", status == 200 ? 0 : status);
        answer.put("msg", status == 200 ? "success" : "refused");
        byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private int getToken(String body, Map<String, Object> answer) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String expected;
        try {
            expected = SM3Utils.hmac(authCode, form.get("tenantCode") + form.get("appCode") + form.get("ctime") + form.get("random"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!tenantCode.equals(form.get("tenantCode")) || !expected.equals(form.get("sign"))) {
            return 401;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        answer.put("data", Map.of("access_token", token));
        return 200;
    }

    private Map<String, Object> serve(String operation, JSONObject content) {
        Base64.Decoder b64 = Base64.getDecoder();
        Base64.Encoder enc = Base64.getEncoder();
        String resource = content.getString("tenantResourceCode");
        switch (operation) {
            case "symEncrypt": {
                byte[] dataKey = newKey();
                return Map.of("keyCipher", enc.encodeToString(new SM4(symKey(resource)).encrypt(dataKey)),
                        "dataCipher", enc.encodeToString(new SM4(dataKey).encrypt(b64.decode(content.getString("orig")))),
                        "keySize", 128);
            }
            case "symDecrypt": {
                byte[] dataKey = new SM4(symKey(resource)).decrypt(b64.decode(content.getString("keyCipher")));
                return Map.of("orig", enc.encodeToString(new SM4(dataKey).decrypt(b64.decode(content.getString("dataCipher")))));
            }
            case "generateHmac":
                return Map.of("hmac", enc.encodeToString(SmUtil.hmacSm3(hmacKey).digest(b64.decode(content.getString("orig")))));
            case "InternalSign":
                return Map.of("signature", enc.encodeToString(signKey(resource).sign(b64.decode(content.getString("orig")))));
            case "InternalVerify": {
                boolean result;
                try {
                    result = signKey(resource).verify(b64.decode(content.getString("orig")), b64.decode(content.getString("signature")));
                } catch (RuntimeException e) {
                    result = false;
                }
                return Map.of("result", result);
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    private byte[] symKey(String resource) {
        return symKeys.computeIfAbsent(resource, r -> newKey());
    }

    private static byte[] newKey() {
        return KeyUtil.generateKey("SM4").getEncoded();
    }

    private SM2 signKey(String resource) {
        return signKeys.computeIfAbsent(resource, r -> SmUtil.sm2());
    }
}
