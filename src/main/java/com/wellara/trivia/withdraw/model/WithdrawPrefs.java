/*
 * Serves as the withdraw screen's single shared entry point. Four methods pass straight through to
 * WithdrawNetManager. The rest read and write the last used channel and account in preferences
 * whose keys carry the current uid. The two preference fields are rebuilt on every read or save,
 * so they always point at the keys of whichever uid is logged in at that call.
 */
package com.wellara.trivia.withdraw.model;

import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;
import com.quavatro.ingkee.base.utils.preference.Preferences;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

public class WithdrawPrefs {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final WithdrawPrefs instance = new WithdrawPrefs();
    /**
     * Reassigned on each call below instead of being cached, because the key depends on the uid at
     * that moment.
     */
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
     * The keys end with the current uid so that stored values stay per user. It reads as null when nothing has been saved.
     */
    public String getChannel() {
        channelPref = Preferences.stringPref("channel" + UserManager.getInstance().getUid(), (String) null);
        return channelPref.get();
    }

    /**
     * Uses the same per-uid keying as getChannel, under the "account" prefix. For uid 42 the key
     * is "account42", and the read returns null if nothing was saved.
     */
    public String getAccount() {
        accountPref = Preferences.stringPref("account" + UserManager.getInstance().getUid(), (String) null);
        return accountPref.get();
    }

    /**
     * Creates both preferences for the current uid, then stores the channel first and the account second.
     */
    public void saveChannelAccount(String channel, String account) {
        channelPref = Preferences.stringPref("channel" + UserManager.getInstance().getUid(), (String) null);
        accountPref = Preferences.stringPref("account" + UserManager.getInstance().getUid(), (String) null);
        channelPref.set(channel);
        accountPref.set(account);
    }
}
