/*
 * Holds six integer event codes, 0 through 5, and an enum of six extension states for the chat
 * operator.
 */
package cn.xiaoneng.chatoperator;

public interface IChatOperatorEvent {
    int HIDE = 0;
    int UPDATE_HIGHT = 1;
    int SET_MSG_TO_EDIT = 2;
    int TOGGLE_EXTENSION_WITH_INPUT = 3;
    int CHANGE_EXTENSION = 4;
    int INTERCEPT_STATUS_CHANGE = 5;

    enum ExtensionStatus {
        HIDE,
        INPUT,
        VOICE,
        EMOJI,
        PLUS,
        ALBUM
    }
}
