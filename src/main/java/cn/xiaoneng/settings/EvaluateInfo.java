/*
 * Serializable type with no fields; the fixed serialVersionUID keeps serialized forms compatible.
 */
package cn.xiaoneng.settings;

import java.io.Serializable;

/**
 * 会话的一项评价配置 (NConversationManager.evaluateInfos 的元素)。
 */
public class EvaluateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
