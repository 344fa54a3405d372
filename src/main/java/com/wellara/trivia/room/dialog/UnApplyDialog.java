/*
 * Fixes the texts of the two-button dialog for a show that has already started. The button actions
 * come from setOnBtnClickListener.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;

public class UnApplyDialog extends TwoButtonDialog {

    public UnApplyDialog(Context context) {
        super(context);

        setTitleText("节目已开始");
        setContentText("你可以预约下次直播，或者围观其他人猜题。");
        setLeftText("继续观看");
        setRightText("报名下次直播");
    }

}
