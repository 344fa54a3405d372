/*
 * Shows a text box and an OK button built in code. On a tap, the typed text becomes one summary
 * for the conversation id held in GlobalUtil and is passed to NSDKMsgUtils.sendSummary, and then
 * the screen closes.
 */
package cn.xiaoneng.conversationsum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.send.RemoteSummaryConversation;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * Agent side (clientType 1): writes the summary of the current conversation and sends it over IM.
 */
public class ConversationSumActivity extends Activity implements View.OnClickListener {

    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are created in code, so no layout resource is needed.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = new EditText(this);
        root.addView(content);
        Button submit = new Button(this);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(this);
        root.addView(submit);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        RemoteSummaryConversation.NtSummary summary = new RemoteSummaryConversation.NtSummary();
        // No summary item is chosen, so summaryid is empty and only the free text is sent; an
        // empty box sends empty content.
        summary.summaryid = "";
        summary.content = content.getText().toString();
        NSDKMsgUtils.getInstance().sendSummary(GlobalUtilFactory.getGlobalUtil().converId, summary);
        finish();
    }
}
