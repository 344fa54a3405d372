package com.wellara.trivia.withdraw.model;

import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;
import com.quavatro.ingkee.base.utils.preference.Preferences;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

/**
 * Process-wide singleton. It forwards the network calls and stores the last used channel and
 * account.
 */
public class WithdrawPrefs {

    private static final WithdrawPrefs instance = new WithdrawPrefs();
    /**
     * The keys end with the uid so that stored values stay per user. The uid is read once, when
     * this class is initialised.
     */
    private static final String channelKey = "channel" + UserManager.getInstance().getUid();
    private static final String accountKey = "account" + UserManager.getInstance().getUid();

    private Preferences.StringPreference channelPref;
    private Preferences.StringPreference accountPref;

    public static WithdrawPrefs getInstance() {
        return instance;
    }

    private WithdrawPrefs() {
    }

    public Observable<HttpResult<BindWechatStatusModel>> fetchWechatStatus() {
        return WithdrawNetManager.fetchWechatStatus();
    }

    public Observable<HttpResult<AccountStatusModel>> withdraw(String channel, CharSequence account) {
        return WithdrawNetManager.withdraw(channel, account);
    }

    public Observable<HttpResult<AccountStatusModel>> fetchAccountStatus() {
        return WithdrawNetManager.fetchAccountStatus();
    }

    public Observable<HttpResult<BindWechatStatusModel>> bindWechat(String code) {
        return WithdrawNetManager.bindWechat(code);
    }

    /**
     * The preference is created lazily on first use. It reads as null when nothing has been saved.
     */
    public String getChannel() {
        if (channelPref == null) {
            channelPref = Preferences.stringPref(channelKey, (String) null);
        }
        return channelPref.get();
    }

    public String getAccount() {
        if (accountPref == null) {
            accountPref = Preferences.stringPref(accountKey, (String) null);
        }
        return accountPref.get();
    }

    /**
     * Creates both preferences if needed, then stores the channel first and the account second.
     */
    public void saveChannelAccount(String channel, String account) {
        if (channelPref == null) {
            channelPref = Preferences.stringPref(channelKey, (String) null);
        }
        if (accountPref == null) {
            accountPref = Preferences.stringPref(accountKey, (String) null);
        }
        channelPref.set(channel);
        accountPref.set(account);
    }
}
