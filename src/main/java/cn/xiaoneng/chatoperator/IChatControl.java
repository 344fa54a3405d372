/*
 * Declares the operations a chat input controller provides: setup from an activity and view,
 * teardown, hide state, edit text and focus access, saving and restoring button state, and toggles
 * for mode, emoji, voice, robot status and evaluation.
 */
package cn.xiaoneng.chatoperator;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public interface IChatControl {

    //初始化
    void init(FragmentActivity parent, View view);

    //重置参数
    void destroy();

    boolean hasFinishedInit();

    boolean hide();

    boolean isHide();

    void setNavigationbar(String title, String subtitle);

    void setEditFocus();

    boolean isEditFocused();

    void onOutClick();

    void setTextToEdit(String text);

    String getTextFromEdit();

    void saveButtonStatus();

    void updateButtonStatus();

    void setModel(int model);

    void setEmojiEnable(boolean enable);

    void setVoiceEnable(boolean enable);

    void refreshRobotStatus();

    void refreshEvaluateFunction(boolean enable);
}
