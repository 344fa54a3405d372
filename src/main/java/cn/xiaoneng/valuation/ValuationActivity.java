/*
 * Builds its form in code instead of from a layout: a title, a radio group with one button per
 * entry of LEVELS, a remark field, and a submit button that calls back into onClick. On submit it
 * reads the chosen level and the remark and passes them, with the current conversation id and the
 * evatype extra, to SDKCoreManager. It then shows a toast and finishes. When there is no
 * conversation, it only shows a toast and stays open.
 */
package cn.xiaoneng.valuation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.xiaoneng.conversation.send.RemoteEvaluationConversion;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;

import com.xiaoneng.xnchatui.R;

/**
 * Evaluation of the current conversation: a satisfaction level and a remark, sent over IM.
 * Extra "evatype": 1 = the agent invited it, 2 = asked for before the window closes; with 2 the
 * result 2000 tells the chat window to close after the evaluation.
 */
public class ValuationActivity extends Activity implements View.OnClickListener {

    /**
     * The order matters because each button's id is its index plus one, and onClick maps the
     * checked id back with the same offset.
     */
    static final String[] LEVELS = {"非常满意", "满意", "一般", "不满意", "非常不满意"};

    private RadioGroup levels;
    private EditText remark;
    private int evaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evaType = getIntent().getIntExtra("evatype", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.xn_app_inviteevaluate);
        root.addView(title);
        levels = new RadioGroup(this);
        for (int i = 0; i < LEVELS.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids run from 1 to 5, so the checked id minus one indexes LEVELS, e.g. id 3 maps to
            // LEVELS[2].
            rb.setId(i + 1);
            rb.setText(LEVELS[i]);
            levels.addView(rb);
        }
        // Preselecting the first level keeps getCheckedRadioButtonId() from returning -1, which
        // would make the lookup in onClick index LEVELS[-2].
        levels.check(1);
        root.addView(levels);
        remark = new EditText(this);
        root.addView(remark);
        Button submit = new Button(this);
        submit.setText(R.string.xn_function_evaluate);
        submit.setOnClickListener(this);
        root.addView(submit);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Without global state or a conversation id there is nothing to attach the evaluation to,
        // so the screen stays open for another try.
        if (globalUtil == null || globalUtil.converId == null) {
            ToastUtils.getInstance().showToast(this, R.string.xn_noevaluate);
            return;
        }
        RemoteEvaluationConversion.NtEvaluation evaluation = new RemoteEvaluationConversion.NtEvaluation();
        evaluation.title = "satisfaction";
        evaluation.value = LEVELS[levels.getCheckedRadioButtonId() - 1];
        SDKCoreManager.getInstance().sendEvaluation(globalUtil.converId, evaType, remark.getText().toString(), evaluation);
        ToastUtils.getInstance().showToast(this, R.string.xn_valuation_submit);
        // Only the close-time request reports result 2000; for any other type the activity
        // finishes with the default result.
        if (evaType == 2) {
            setResult(2000);
        }
        finish();
    }
}
