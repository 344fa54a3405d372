/*
 * Serializable holder of one agent's fields, which are set directly; toString prints userId,
 * showName and chatStatus only, leaving out sign and waiterIconUrl.
 */
package cn.xiaoneng.account;

import java.io.Serializable;

/**
 * 会话中的一位客服
 */
public class WaiterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String showName;
    public int chatStatus;
    public String sign;
    public String waiterIconUrl;

    @Override
    public String toString() {
        return "WaiterInfo [userId=" + userId + ", showName=" + showName + ", chatStatus=" + chatStatus + "]";
    }
}
