/*
 * Builds a leave-message form in code and sends the entries as JSON. onCreate reads the current
 * conversation manager's settings, falling back to the manager registered under "templateId" when
 * the current one has none. It keeps fields with show == 1 and uses three default fields when none
 * remain. fields and inputs are filled in the same order, so index i in each refers to the same
 * field. On submit, onClick checks required fields, builds siteid, templateid and a content object
 * mapping titles to values, passes the text to sendLeaveMsg and closes the activity.
 */
package cn.xiaoneng.leavemsg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Leave a message: one input per field the chat settings list (shown ones only; a plain name,
 * phone and message form without settings), posted to the settings server's leave-message URL.
 */
public class LeaveMsgActivity extends Activity implements View.OnClickListener {

    /**
     * Parallel to inputs: entry i describes the EditText at index i of inputs, and onClick relies
     * on both lists having the same length.
     */
    private final List<LeaveMsgSettingBody> fields = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NConversationManager manager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        // 未指定接待组时设置存在占位管理器上, 服务端随后指定的接待组另有管理器
        if (manager != null && manager.leaveMsgSettingList == null) {
            manager = NConversationManager.getConversationManager("templateId");
        }
        if (manager != null && manager.leaveMsgSettingList != null) {
            for (LeaveMsgSettingBody body : manager.leaveMsgSettingList) {
                if (body.show == 1) {
                    fields.add(body);
                }
            }
        }
        // Also reached when the manager is null or every setting is hidden; of the three default
        // fields, only the message field is required.
        if (fields.isEmpty()) {
            fields.add(field("姓名", 0));
            fields.add(field("电话", 0));
            fields.add(field("留言内容", 1));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.xn_leave_message);
        root.addView(title);
        for (LeaveMsgSettingBody body : fields) {
            EditText input = new EditText(this);
            input.setHint(body.title);
            // Pre-fills the input with any value the setting carries.
            input.setText(body.value);
            inputs.add(input);
            root.addView(input);
        }
        Button submit = new Button(this);
        submit.setText(R.string.xn_confirm);
        submit.setOnClickListener(this);
        root.addView(submit);
        setContentView(root);
    }

    /**
     * Builds a visible default field; required 1 makes onClick refuse an empty entry.
     */
    private static LeaveMsgSettingBody field(String title, int required) {
        LeaveMsgSettingBody body = new LeaveMsgSettingBody();
        body.title = title;
        body.required = required;
        body.show = 1;
        return body;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject param = new JSONObject();
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            param.put("siteid", GlobalUtilFactory.siteId);
            // An empty templateid is sent when no global utility exists.
            param.put("templateid", globalUtil == null ? "" : globalUtil.templateId);
            JSONObject content = new JSONObject();
            for (int i = 0; i < fields.size(); i++) {
                // Trimmed, so input made only of spaces counts as empty for a required field.
                String value = inputs.get(i).getText().toString().trim();
                if (fields.get(i).required == 1 && TextUtils.isEmpty(value)) {
                    // Stops at the first empty required field, shows its title as a toast and
                    // keeps the activity open; nothing is sent.
                    ToastUtils.getInstance().showToast(this, fields.get(i).title);
                    return;
                }
                // Keys are field titles, so when two fields share a title only the later value is
                // kept.
                content.put(fields.get(i).title, value);
            }
            param.put("content", content);
            NSDKMsgUtils.getInstance().sendLeaveMsg(param.toString());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
