// Stand-in for the TalkingData SDK (com.tendcloud.*), which is not served: account kinds.
package com.tendcloud.tenddata;

public final class TDAccount {

    private TDAccount() {
    }

    public enum AccountType {
        REGISTERED,
        WEIXIN
    }
}
