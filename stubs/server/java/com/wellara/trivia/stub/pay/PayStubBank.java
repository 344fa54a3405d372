/*
 * Stand-in for the game server's account logic behind the charge and withdraw keys (test scope):
 * per-user balances (cash "balance", diamonds "zscoin"), charge orders and the WeChat binding for
 * withdraws. Start values and charge packages come from data/api/MEDUSA_CASH_ACCOUNT.json and
 * MEDUSA_PAY_INFO.json.
 */
package com.wellara.trivia.stub.pay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.trivia.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers MEDUSA_CASH_ACCOUNT (the user's balances), MEDUSA_PAY_CREATE (a pending order for a
 * package), MEDUSA_CASH_WECHAT (WeChat binding) and MEDUSA_CASH_WITHDRAW (the whole cash balance is
 * paid out; nothing left answers an error with the server's dialog). A created order raises the
 * diamonds only when the payment service reports it paid ({@link #notifyPaid}), as its server
 * callback would.
 */
public final class PayStubBank {

    private static final class Account {
        BigDecimal balance;
        BigDecimal bySelf;
        long zscoin;
        String wechatNick;
    }

    private static final class Order {
        final int uid;
        final long gold;
        boolean paid;

        Order(int uid, long gold) {
            this.uid = uid;
            this.gold = gold;
        }
    }

    private final File apiDir;
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    public PayStubBank() {
        apiDir = new File(System.getProperty(StubServer.DATA_PROPERTY, "stubs/server/data"), "api");
    }

    /** Answers the charge and withdraw keys on this server; the bank is returned for the payment service's notices. */
    public static PayStubBank register(StubServer server) {
        PayStubBank bank = new PayStubBank();
        server.handle("MEDUSA_CASH_ACCOUNT", bank::account);
        server.handle("MEDUSA_PAY_CREATE", bank::createOrder);
        server.handle("MEDUSA_CASH_WECHAT", bank::wechat);
        server.handle("MEDUSA_CASH_WITHDRAW", bank::withdraw);
        return bank;
    }

    /** MEDUSA_CASH_ACCOUNT: the user's balances. */
    public synchronized JsonObject account(Map<String, String> params, int uid) {
        if (uid <= 0) {
            return error(604, "session expired");
        }
        Account account = accountOf(uid);
        JsonObject answer = response("MEDUSA_CASH_ACCOUNT");
        answer.addProperty("uid", uid);
        answer.addProperty("balance", account.balance);
        answer.addProperty("by_self", account.bySelf);
        answer.addProperty("zscoin", account.zscoin);
        return answer;
    }

    /** MEDUSA_PAY_CREATE(charge_id, manner): a pending order for one of MEDUSA_PAY_INFO's packages. */
    public synchronized JsonObject createOrder(Map<String, String> params, int uid) {
        if (uid <= 0) {
            return error(604, "session expired");
        }
        JsonObject payment = null;
        for (JsonElement element : response("MEDUSA_PAY_INFO").getAsJsonArray("payments")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(params.get("charge_id"))) {
                payment = element.getAsJsonObject();
            }
        }
        if (payment == null) {
            return error(2008, "商品不存在");
        }
        String manner = params.get("manner");
        if (!"weixin".equals(manner) && !"alipay".equals(manner)) {
            return error(2008, "不支持的支付方式");
        }
        int number = nextOrder.getAndIncrement();
        String order = manner + "-" + uid + "-" + number;
        orders.put(order, new Order(uid, payment.get("gold").getAsLong()));
        int price = payment.get("pay_money").getAsInt();
        JsonObject answer = error(0, "");
        answer.addProperty("order", order);
        if ("weixin".equals(manner)) {
            answer.addProperty("partnerid", "stub-partner");
            answer.addProperty("prepayid", "prepay-" + order);
            answer.addProperty("noncestr", Integer.toHexString(order.hashCode()));
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            answer.addProperty("sign", Integer.toHexString((order + price).hashCode()));
        } else {
            answer.addProperty("price", price);
            answer.addProperty("data", "out_trade_no=" + order + "&total_fee=" + BigDecimal.valueOf(price, 2));
        }
        return answer;
    }

    /** The payment service's notice that an order was paid: the order's diamonds are added once. */
    public synchronized void notifyPaid(String order) {
        Order pending = orders.get(order);
        if (pending != null && !pending.paid) {
            pending.paid = true;
            accountOf(pending.uid).zscoin += pending.gold;
        }
    }

    /** MEDUSA_CASH_WECHAT(auth_code?): binds with a code, otherwise reports the binding. */
    public synchronized JsonObject wechat(Map<String, String> params, int uid) {
        if (uid <= 0) {
            return error(604, "session expired");
        }
        Account account = accountOf(uid);
        String code = params.get("auth_code");
        JsonObject answer = error(0, "");
        if (code != null && !code.isEmpty()) {
            if (account.wechatNick != null) {
                answer = error(3003, "已绑定微信");
            } else {
                account.wechatNick = "Player" + uid;
            }
        } else if (code != null) {
            return error(2009, "微信授权失败");
        }
        answer.addProperty("bind_status", account.wechatNick != null ? 1 : 0);
        if (account.wechatNick != null) {
            JsonObject info = new JsonObject();
            info.addProperty("nick", account.wechatNick);
            info.addProperty("portrait", "");
            answer.add("info", info);
        }
        return answer;
    }

    /** MEDUSA_CASH_WITHDRAW(channel, channel_account): pays out the whole cash balance. */
    public synchronized JsonObject withdraw(Map<String, String> params, int uid) {
        if (uid <= 0) {
            return error(604, "session expired");
        }
        Account account = accountOf(uid);
        String channel = params.get("channel");
        String target;
        if ("alipay".equals(channel)) {
            target = params.get("channel_account");
            if (target == null || target.trim().isEmpty()) {
                return error(2006, "请填写支付宝账号");
            }
        } else if ("wechat".equals(channel)) {
            if (account.wechatNick == null) {
                return error(2007, "请先绑定微信");
            }
            target = account.wechatNick;
        } else {
            return error(2008, "不支持的提现方式");
        }
        if (account.balance.signum() <= 0) {
            JsonObject answer = error(2005, "余额不足");
            answer.addProperty("title", "提现失败");
            answer.addProperty("desc", "提现金额超过可提现余额");
            answer.addProperty("button_content", "知道了");
            return answer;
        }
        BigDecimal amount = account.balance;
        account.bySelf = account.bySelf.add(amount);
        account.balance = BigDecimal.ZERO;
        JsonObject answer = error(0, "");
        answer.addProperty("title", "提现成功");
        answer.addProperty("desc", amount.setScale(2, java.math.RoundingMode.HALF_UP) + "元已提现至" + target + "，预计24小时内到账");
        answer.addProperty("button_content", "知道了");
        return answer;
    }

    private Account accountOf(int uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            JsonObject start = response("MEDUSA_CASH_ACCOUNT");
            account = new Account();
            account.balance = start.get("balance").getAsBigDecimal();
            account.bySelf = start.get("by_self").getAsBigDecimal();
            account.zscoin = start.get("zscoin").getAsLong();
            accounts.put(uid, account);
        }
        return account;
    }

    /** The "response" of a key's data file. */
    private JsonObject response(String key) {
        try {
            byte[] bytes = Files.readAllBytes(new File(apiDir, key + ".json").toPath());
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("response").deepCopy();
        } catch (IOException e) {
            throw new IllegalStateException("no data file for " + key, e);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("dm_error", code);
        object.addProperty("error_msg", message);
        return object;
    }
}
