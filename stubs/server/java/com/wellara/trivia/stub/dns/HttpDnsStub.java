/*
 * Stand-in for the HTTP DNS service that HttpDnsClient queries (GET ...version=1.0.0<domain>&source=<region>&keyId=<id>).
 * Test-scope only; answers every domain with this machine's address.
 */
package com.wellara.trivia.stub.dns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.cloudsec.hwhttpdns.HttpDnsClient;
import com.wellara.trivia.stub.StubServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link #start(StubServer, String)} answers the url key HTTP_DNS by code and points HttpDnsClient at it (system
 * property hwhttpdns.server). The app key is the one the test gives the app: its first 32 characters are the keyId
 * the query must carry, the rest is the hex AES key. A query with another keyId is answered status "0x1"; otherwise
 * status "0x0" and data = hex(AES/CTR/NoPadding of [{"": ip, "ttl": TTL}] followed by the 16-byte IV), ip 127.0.0.1.
 * The client's query has no name for the domain: it is what follows "1.0.0" in the version parameter.
 */
public final class HttpDnsStub implements StubServer.Handler {
    public static final String KEY = "HTTP_DNS";
    public static final String ADDRESS = "127.0.0.1";
    static final int TTL = 60;
    private static final String VERSION = "1.0.0";

    private final String appKey;

    private HttpDnsStub(String appKey) {
        this.appKey = appKey;
    }

    public static void start(StubServer server, String appKey) {
        server.handle(KEY, new HttpDnsStub(appKey));
        System.setProperty(HttpDnsClient.SERVER_PROPERTY, server.baseUrl() + "/api/" + KEY + "?");
    }

    @Override
    public JsonObject answer(Map<String, String> params, int uid) {
        JsonObject answer = new JsonObject();
        String version = params.get("version");
        String domain = version != null && version.startsWith(VERSION) ? version.substring(VERSION.length()) : "";
        if (domain.isEmpty() || !appKey.substring(0, 32).equals(params.get("keyId"))) {
            answer.addProperty("status", "0x1");
            answer.addProperty("message", domain.isEmpty() ? "no domain" : "unknown keyId");
            answer.addProperty("data", "");
            return answer;
        }
        JsonObject record = new JsonObject();
        record.addProperty("", ADDRESS);
        record.addProperty("ttl", TTL);
        JsonArray records = new JsonArray();
        records.add(record);
        answer.addProperty("status", "0x0");
        answer.addProperty("message", "ok");
        answer.addProperty("data", encrypt(records.toString()));
        return answer;
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(appKey.substring(32)), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sealed) {
                hex.append(String.format("%02x", b));
            }
            for (byte b : iv) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
