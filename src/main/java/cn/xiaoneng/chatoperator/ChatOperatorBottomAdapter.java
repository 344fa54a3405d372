/*
 * Adapter for the bottom row of chat function buttons, each bound to a FunctionSettingsBody and
 * shown as a CheckBox. Taps go through onClick: the plus and album buttons post ExtensionStatus
 * messages on the handler given by the host, while evaluate and every other function go to
 * NewFunctionCallBack. mCheckMap records which extension is open; resetCheck updates it, and
 * rebinding reads it to set the plus and album check marks. Icons are built from skinnable
 * selectors and depend on whether the current conversation is queuing.
 */
package cn.xiaoneng.chatoperator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import cn.xiaoneng.album.cameraselect.BaseListAdapter;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.common.XNThemeManager;

import com.xiaoneng.xnchatui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天服务评价、拓展功能选择适配器
 */

public class ChatOperatorBottomAdapter extends BaseListAdapter implements View.OnClickListener, IChatOperatorEvent {

    /**
     * Holds one entry per ExtensionStatus, filled in the constructor, so lookups in updateCheck
     * never unbox null.
     */
    private Map<ExtensionStatus, Boolean> mCheckMap = new HashMap<>();
    /**
     * Receives what 3 messages from toggleExtensionStatusWithInput and what 4 messages from
     * changeExtension, each with an ExtensionStatus as obj.
     */
    private Handler mExtensionHandler;

    public ChatOperatorBottomAdapter(Context ctx, Handler extensionHandler) {
        super(ctx);
        this.mExtensionHandler = extensionHandler;
        // 初始化选择状态
        for (ExtensionStatus status : ExtensionStatus.values()) {
            mCheckMap.put(status, false);
        }
    }

    public void setList(List list) {
        // Keeps at most five buttons; a list of seven shows only its first five, as a subList view
        // of the caller's list.
        if (list.size() > 5) {
            list = list.subList(0, 5);
        }
        super.setList(list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.nt_item_chat_bottom_grid;
    }

    @Override
    public View getView(int pos, View convertView, ViewHolder holder) {
        FunctionSettingsBody body = (FunctionSettingsBody) getItem(pos);
        CheckBox cbRoot = (CheckBox) holder.findViewById(R.id.nt_item_chat_operator_radio);
        // The holder's CheckBox is bound in place, and convertView is returned as given.
        updateCheck(cbRoot, body);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        NConversationManager managerTemp = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        // Taps are ignored when there is no current conversation.
        if (null == managerTemp)
            return;
        // Taps are also ignored while isTouchVoice is set on the manager.
        if (managerTemp.isTouchVoice)
            return;
        // The body comes from the tag set in updateCheck and is matched by its functionName
        // against resource strings.
        FunctionSettingsBody mItem = (FunctionSettingsBody) v.getTag();
        if (mItem.functionName.equals(getContext().getResources().getString(R.string.xn_function_plus))) {
            // 加号按钮
            toggleExtensionStatusWithInput(ExtensionStatus.PLUS);
        } else if (mItem.functionName.equals(getContext().getResources().getString(R.string.xn_function_album))) {
            // 相册按钮
            if (managerTemp.isQueuing) {
                SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_album_selected)
                        .selected(R.drawable.nt_chat_btn_album_none)
                        .build();
                // While queuing, an album tap only shows the queuing toast and does not post a
                // status message.
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_queuing_toast));
            } else {
                toggleExtensionStatusWithInput(ExtensionStatus.ALBUM);
            }
        } else if (mItem.functionName.equals(getContext().getResources().getString(R.string.xn_function_evaluate))) {
            // 请求对客服服务进行评价
                NewFunctionCallBack.getInstance()
                        .xiaonengCallBack(getContext(), mItem.functionName);
            // Rebinds every item after the evaluate callback, so check states and icons are read
            // again.
            notifyDataSetChanged();

        } else {
            // Any function not matched above is handed to NewFunctionCallBack by name.
            NewFunctionCallBack.getInstance()
                    .xiaonengCallBack(getContext(), mItem.functionName);
        }
    }

    /**
     * 重置拓展按钮的选择状态
     */
    public void resetCheck(ExtensionStatus currentStatus) {
        // Only the entry equal to currentStatus ends up true; passing null sets every entry to
        // false.
        for (ExtensionStatus status : mCheckMap.keySet()) {
            mCheckMap.put(status, status.equals(currentStatus));
        }
        // Rebinding applies the new map to the plus and album boxes.
        notifyDataSetChanged();
    }

    private Drawable makeSkinnableIcon(@DrawableRes int res) {
        Drawable drawable = null;
        // Returns null when there is no current conversation, which leaves the CheckBox without an
        // icon.
        NConversationManager managerTemp = NSDKMsgUtils.getInstance().getCurrenctConversationManager();

        if (null != managerTemp) {
            // Each known style id maps to a selector built from explicit state images; any other
            // id is looked up through XNThemeManager.
            if (res == R.drawable.nt_new_chat_album_style) {
                // While queuing, the album icon gets only its normal image, with no selected,
                // checked or focused variant.
                if (managerTemp.isQueuing) {
                    drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_album_selected).build();
                } else {
                    drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_album_selected)
                            .selected(R.drawable.nt_chat_btn_album_none)
                            .checked(R.drawable.nt_chat_btn_album_none)
                            .focused(R.drawable.nt_chat_btn_album_none)
                            .build();
                }
            } else if (res == R.drawable.nt_new_chat_camera_style) {
                drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_camera_selected)
                        .pressed(R.drawable.nt_chat_btn_camera_none)
                        .build();
            } else if (res == R.drawable.nt_new_chat_plus_style) {
                drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_plus_selected)
                        .selected(R.drawable.nt_chat_btn_plus_none)
                        .checked(R.drawable.nt_chat_btn_plus_none)
                        .focused(R.drawable.nt_chat_btn_plus_none)
                        .build();
            } else if (res == R.drawable.nt_new_chat_video_style) {
                drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_video_selected)
                        .pressed(R.drawable.nt_chat_btn_video_none)
                        .build();
            } else if (res == R.drawable.nt_new_chat_evaluate_style) {
                drawable = SkinnableSelectorBuilder.normal(R.drawable.nt_chat_btn_evaluate_selected)
                        .pressed(R.drawable.nt_chat_btn_evaluate_none)
                        .selected(R.drawable.nt_chat_btn_evaluate_none)
                        .checked(R.drawable.nt_chat_btn_evaluate_none)
                        .build();
            } else {
                drawable = XNThemeManager.getDrawable(res);
            }
        }

        return drawable;
    }

    private void updateCheck(CheckBox cb, FunctionSettingsBody body) {
        // A functionIcon of 0 means no button drawable.
        if (body.functionIcon != 0)
            cb.setButtonDrawable(makeSkinnableIcon(body.functionIcon));
        else
            cb.setButtonDrawable(null);

        // onClick reads this tag back to identify the function.
        cb.setTag(body);
        cb.setOnClickListener(this);
        cb.setClickable(body.isClickable);
        // The default check state is the inverse of clickability, so an unclickable item shows as
        // checked.
        cb.setChecked(!body.isClickable);
        if (TextUtils.equals(body.functionName, getContext().getResources().getString(R.string.xn_function_plus))) {
            // Plus and album override the default with mCheckMap, so their check mark follows the
            // open extension.
            cb.setChecked(mCheckMap.get(ExtensionStatus.PLUS));
        } else if (TextUtils.equals(body.functionName, getContext().getResources().getString(R.string.xn_function_album))) {
            // 相册按钮
            cb.setChecked(mCheckMap.get(ExtensionStatus.ALBUM));
        } else if (TextUtils.equals(body.functionName, getContext().getResources().getString(R.string.xn_function_evaluate))) {
        }
    }

    /**
     * 切换拓展Container状态，必须配合输入法使用
     */
    private void toggleExtensionStatusWithInput(ExtensionStatus status) {
        // Posts what 3 with the status as obj; the method comment says this toggle must be used
        // together with the input method.
        mExtensionHandler.sendMessage(Message.obtain(mExtensionHandler, 3, status));
    }

    /**
     * 仅仅切换拓展Container状态
     */
    private void changeExtension(ExtensionStatus status) {
        // Posts what 4 with the status as obj; per its comment, this only switches the container.
        mExtensionHandler.sendMessage(Message.obtain(mExtensionHandler, 4, status));
    }

}
