/*
 * Stand-in for the game server's account service: phone accounts with their password hashes, the SMS codes it
 * sends (a test reads them as the phone would receive them), one-time sign-in tokens and the WeChat account.
 * Test-scope only; the answers are the JSON the app's login requests expect.
 */
package com.wellara.trivia.stub.account;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the url keys in {@link #KEYS}. Accounts are keyed by open_id ("86" + number for phones); the WeChat
 * sign-in trades a single-use auth code for the one WeChat account this server knows. A login answer carries the
 * account's uid, a session id and first_login (true on its first successful login).
 */
public final class AccountStub {
    public static final String[] KEYS = {"USER_CHECK_PASSWORD", "MEDUSA_VERIFICATION_CODE", "USER_GET_TOKEN",
            "USER_UPDATE_LOGIN_PASSWORD", "USER_PASSWORD_LOGIN", "MEDUSA_LOGIN"};
    public static final int ERR_PHONE = 1001;
    public static final int ERR_CODE = 1002;
    public static final int ERR_PASSWORD = 1003;
    public static final int ERR_TOKEN = 1004;
    public static final int ERR_AUTH = 1005;

    private static final class Account {
        final int uid;
        String passwordMd5;
        boolean loggedIn;

        Account(int uid) {
            this.uid = uid;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** request_id -> {open_id, code} of every SMS code sent. */
    private final Map<String, String[]> sentCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> usedAuthCodes = new HashSet<>();
    private final Random random = new Random();
    private Account weChat;
    private int nextUid = 20001;

    /** The answer to one call of a url key in {@link #KEYS}. */
    public synchronized JsonObject answer(String key, Map<String, String> params) {
        switch (key) {
            case "USER_CHECK_PASSWORD": {
                String openId = params.get("open_id");
                if (!isPhone(openId)) {
                    return error(ERR_PHONE, "手机号格式不正确");
                }
                Account account = accounts.get(openId);
                JsonObject answer = ok();
                answer.addProperty("has_password", account != null && account.passwordMd5 != null);
                answer.addProperty("is_registed", account != null);
                return answer;
            }
            case "MEDUSA_VERIFICATION_CODE": {
                String phone = params.get("phone");
                if (!isPhone(phone)) {
                    return error(ERR_PHONE, "手机号格式不正确");
                }
                String code = String.format("%04d", random.nextInt(10000));
                String requestId = newId();
                sentCodes.put(requestId, new String[]{phone, code});
                lastCodes.put(phone, code);
                JsonObject answer = ok();
                answer.addProperty("request_id", requestId);
                return answer;
            }
            case "USER_GET_TOKEN": {
                String token = newId();
                tokens.add(token);
                JsonObject answer = ok();
                answer.addProperty("token", token);
                return answer;
            }
            case "USER_UPDATE_LOGIN_PASSWORD": {
                if (!tokens.remove(String.valueOf(params.get("token")))) {
                    return error(ERR_TOKEN, "签名已失效，请重试");
                }
                String openId = params.get("open_id");
                String[] sent = sentCodes.get(String.valueOf(params.get("request_id")));
                if (sent == null || !sent[0].equals(openId) || !sent[1].equals(params.get("code"))) {
                    return error(ERR_CODE, "验证码错误");
                }
                sentCodes.remove(params.get("request_id"));
                Account account = accounts.get(openId);
                if (account == null) {
                    account = new Account(nextUid++);
                    accounts.put(openId, account);
                }
                account.passwordMd5 = params.get("password");
                return ok();
            }
            case "USER_PASSWORD_LOGIN": {
                if (!tokens.remove(String.valueOf(params.get("token")))) {
                    return error(ERR_TOKEN, "签名已失效，请重试");
                }
                Account account = accounts.get(params.get("open_id"));
                if (account == null || account.passwordMd5 == null || !account.passwordMd5.equals(params.get("password"))) {
                    return error(ERR_PASSWORD, "账号或密码错误");
                }
                return login(account);
            }
            case "MEDUSA_LOGIN": {
                String code = params.get("open_id");
                if (!"weixin".equals(params.get("platform")) || code == null || code.isEmpty() || !usedAuthCodes.add(code)) {
                    return error(ERR_AUTH, "授权失败，请重试");
                }
                if (weChat == null) {
                    weChat = new Account(nextUid++);
                }
                return login(weChat);
            }
            default:
                return error(404, "unknown url key " + key);
        }
    }

    /** The last SMS code sent to a phone ("86" + number), as the phone received it; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** An existing phone account (open_id "86" + number) whose password hash is passwordMd5. */
    public synchronized void addAccount(String phone, String passwordMd5) {
        Account account = new Account(nextUid++);
        account.passwordMd5 = passwordMd5;
        account.loggedIn = true;
        accounts.put(phone, account);
    }

    private JsonObject login(Account account) {
        JsonObject answer = ok();
        answer.addProperty("uid", account.uid);
        answer.addProperty("first_login", !account.loggedIn);
        answer.addProperty("session", newId());
        account.loggedIn = true;
        return answer;
    }

    private static boolean isPhone(String openId) {
        return openId != null && openId.matches("86\\d{11}");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject ok() {
        return error(0, "");
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("dm_error", code);
        answer.addProperty("error_msg", message);
        return answer;
    }
}
