/*
 * Builds the shared list of chat "plus" function items that NewFunctionCallBack holds, and derives
 * the chat bottom bar from it. setNewChatFunctions has to run first. It picks items from the
 * global settings (clientType and the enable flags), appends the default plus functions, and
 * registers one click callback. That callback checks queuing state and permissions, then starts
 * the item's activity or sends an evaluation invite. getChatBottomList reads the list to lay out
 * the bar, and the two evaluate methods switch the evaluation item's clickable flag in place.
 * Items are matched by their localized display name, so names must be unique.
 */
package cn.xiaoneng.chatuicore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import cn.xiaoneng.album.ShowAlbumActivity;
import cn.xiaoneng.api.impl.XNSDKUICore;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversationsum.ConversationSumActivity;
import cn.xiaoneng.fastresponse.FastResponseActivity;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.permisions.PermisionUtils;
import cn.xiaoneng.utils.rom.RomUtils;
import cn.xiaoneng.valuation.ValuationActivity;
import cn.xiaoneng.video.RecordVideoActivity2;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class NChatUIUtil {

    /**
     * Created on the first getIns call and reused afterwards; the class holds no other state.
     */
    private static NChatUIUtil util = null;

    public static NChatUIUtil getIns() {
        if (util == null) {
            util = new NChatUIUtil();
        }
        return util;
    }

    /**
     * Builds three to five bar entries from the shared function list. A plus entry goes in just
     * before source index 2. Items of plusFunctionType 1 are counted for that index but not shown.
     * Example: album, camera, sum(type 1), fast response(type 1) gives [album, camera, plus]. A
     * source list shorter than three items gets no plus entry at all.
     */
    public ArrayList<FunctionSettingsBody> getChatBottomList(Context context) {
        List<FunctionSettingsBody> functionList = NewFunctionCallBack.getInstance().functionList;
        ArrayList<FunctionSettingsBody> listTemp = new ArrayList<FunctionSettingsBody>();
        for (int i = 0; i < functionList.size(); i++) {
            FunctionSettingsBody body = functionList.get(i);
            // The cap is checked before anything is added, so the result stops at five. Only the
            // index-2 pass can add two entries, and it starts from at most two.
            if (listTemp.size() >= 5) {
                break;
            }

            // The plus entry has only a name and icon set, so it gets FunctionSettingsBody's
            // remaining defaults.
            if (i == 2) { // 第3个显示加号  第4个添加加号后的功能项
                FunctionSettingsBody bodyPlus = new FunctionSettingsBody();
                bodyPlus.functionName = context.getResources().getString(R.string.xn_function_plus);
                bodyPlus.functionIcon = R.drawable.nt_new_chat_plus_style;
                listTemp.add(bodyPlus);
            }

            // 加号内的功能项不直接显示在底部
            if (body.plusFunctionType != 1) {
                listTemp.add(body);
            }
        }

        // 小于3个时用空项补齐
        if (listTemp.size() < 3) {
            while (listTemp.size() < 3) {
                FunctionSettingsBody body = new FunctionSettingsBody();
                body.functionName = context.getResources().getString(R.string.xn_function_empty);
                // With two entries present, the filler goes into the middle slot and the two real
                // entries keep the outer positions.
                if (listTemp.size() == 2) {
                    listTemp.add(1, body);
                } else {
                    listTemp.add(0, body);
                }
            }
        }

        return listTemp;
    }

    /**
     * 设置"评价"已经评价过
     */
    public void setEvaluateSuccess(Context context) {
        for (FunctionSettingsBody item : NewFunctionCallBack.getInstance().functionList) {
            if (item.functionName.equals(context.getResources().getString(R.string.xn_function_evaluate))) {
                item.isClickable = false;
            }
        }
    }

    /**
     * 根据当前会话刷新"评价"是否可点击
     */
    public void refreshEvaluateSuccess(Context context) {
        // The item is clickable only when there is a current conversation, its evaluated flag is
        // 0, and initiative_evaluate is true. Any other state, including no conversation, disables
        // it.
        for (FunctionSettingsBody item : NewFunctionCallBack.getInstance().functionList) {
            if (item.functionName.equals(context.getApplicationContext().getResources().getString(R.string.xn_function_evaluate))) {
                NConversationManager currenctConversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
                item.isClickable = currenctConversationManager != null
                        && currenctConversationManager.evaluated == 0
                        && currenctConversationManager.initiative_evaluate;
            }
        }
    }
    
    // 重新设置+号数据源
    public void setNewChatFunctions(Context context){
      //设置+功能数据
        ToastUtils mToastUtils = new ToastUtils();
        // The click callback below captures this list, so later clicks look items up here and not
        // in any list registered afterwards.
        final ArrayList<FunctionSettingsBody> finalFunctionList = new ArrayList<FunctionSettingsBody>();

        // This first body is added only when the album condition holds; otherwise it is discarded.
        FunctionSettingsBody body = new FunctionSettingsBody();
        if (GlobalUtilFactory.getGlobalUtil() != null) {
            // Album and camera appear for clientType 1 always, and for clientType 2 only when
            // enable_picture is 1.
            if (((GlobalUtilFactory.getGlobalUtil().enable_picture == 1) && (GlobalUtilFactory.getGlobalUtil().clientType == 2)) || (GlobalUtilFactory.getGlobalUtil().clientType == 1)) {
                body.functionName = context.getResources().getString(R.string.xn_function_album);
                body.functionIcon = R.drawable.nt_new_chat_album_style;
                body.functionClass = ShowAlbumActivity.class;
                finalFunctionList.add(body);
                FunctionSettingsBody body2 = new FunctionSettingsBody();
                body2.functionName = context.getResources().getString(R.string.xn_function_camera);
                body2.functionClass = RecordVideoActivity2.class;
                body2.functionIcon = R.drawable.nt_new_chat_camera_style;
                finalFunctionList.add(body2);
            }
            // All three clientType 1 extras are marked plusFunctionType 1. getChatBottomList
            // therefore keeps them out of the bottom bar, and clicking them also notifies the
            // plus-function listener.
            if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
                FunctionSettingsBody body2 = new FunctionSettingsBody();
                body2.functionName = context.getResources().getString(R.string.xn_function_conversation_sum);
                body2.functionClass = ConversationSumActivity.class;
                body2.functionIcon = R.drawable.nt_conversation_sum_style;
                body2.plusFunctionType = 1;
                finalFunctionList.add(body2);
                FunctionSettingsBody body3 = new FunctionSettingsBody();
                body3.functionName = context.getResources().getString(R.string.xn_function_conversation_fastresponse);
                body3.functionClass = FastResponseActivity.class;
                body3.functionIcon = R.drawable.nt_chat_btn_fastresponse_style;
                body3.plusFunctionType = 1;
                finalFunctionList.add(body3);

                // 可邀请评价时添加邀请评价项
                if (GlobalUtilFactory.getGlobalUtil().isAvailableInviteEvaluate) {
                    FunctionSettingsBody body4 = new FunctionSettingsBody();
                    body4.functionName = context.getResources().getString(R.string.xn_function_conversation_evaluate);
                    // With no functionClass, a click starts no activity; the invite-evaluation
                    // branch in the callback does the work instead.
                    body4.functionClass = null;
                    body4.functionIcon = R.drawable.nt_chat_bnt_invite_evaluate_style;
                    body4.plusFunctionType = 1;
                    finalFunctionList.add(body4);
                }
            } else if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                /* 设置+功能数据 */
                if (GlobalUtilFactory.getGlobalUtil().enable_smallVideo == 1) {
                    FunctionSettingsBody body2 = new FunctionSettingsBody();
                    body2.functionName = context.getResources().getString(R.string.xn_function_video);
                    body2.functionClass = RecordVideoActivity2.class;
                    body2.functionIcon = R.drawable.nt_new_chat_video_style;
                    finalFunctionList.add(body2);
                }
                // Evaluate is clickable unless the current conversation reports evaluated == 1. If
                // there is no conversation yet, it stays clickable.
                if (GlobalUtilFactory.getGlobalUtil().enable_evaluate == 1) {
                    FunctionSettingsBody body2 = new FunctionSettingsBody();
                    body2.functionName = context.getResources().getString(R.string.xn_function_evaluate);
                    body2.functionClass = ValuationActivity.class;
                    body2.functionIcon = R.drawable.nt_new_chat_evaluate_style;

                    NConversationManager currenctConversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
                    body2.isClickable = currenctConversationManager != null ? (currenctConversationManager.evaluated == 1 ? false : true) : true;// 已评价
                    finalFunctionList.add(body2);
                }
            }

            // 添加 默认+号项目
            finalFunctionList.addAll(XNSDKUICore.getInstance().getAllDefaultPlusFunctions(context));

            // 设置+号按钮回调
            final Resources resources = context.getResources();
            NewFunctionCallBack.getInstance().setXNFunctions(finalFunctionList, new NewFunctionCallBack.NewXiaoNengCallBack() {
                @Override
                public void onClickToSelect(Context context, String functionName) {
                    // While the conversation is queuing, any function click only shows a toast and
                    // stops.
                    if (NSDKMsgUtils.getInstance().getCurrenctConversationManager().isQueuing) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_queuing_toast));
                        return;
                    }
                    FunctionSettingsBody body = null;
                    // The loop keeps scanning after a match, so with duplicate names the last
                    // matching item wins.
                    for (FunctionSettingsBody item : finalFunctionList) {
                        if (item.functionName.equals(functionName)) {
                            body = item;
                        }
                    }
                    // A name that matches no item does nothing.
                    if (body != null) {
                        if (functionName.equals(resources.getString(R.string.xn_function_album))) {
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // A setPermissions result of 1 ends the click with a toast. Any other
                            // result lets the album launch go ahead. Every permission request here
                            // uses request code 200.
                            if (XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions) == 1) {
                                mToastUtils.showToast(context, context.getResources().getString(R.string.xn_toast_restoreauthority));
                                return;
                            }
                        }
                        if (functionName.equals(resources.getString(R.string.xn_function_camera))) {

                            // On Android M and above, except on VIVO ROMs, the direct camera probe
                            // is skipped and only the permission request below is used. On other
                            // devices, cameraIsCanUse must pass first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.check("VIVO")) {
                            } else if (!PermisionUtils.cameraIsCanUse((Activity) context)) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_storecamauthority));
                                return;
                            }
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                            if (XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions) == 1) {
                                mToastUtils.showToast(context, context.getResources().getString(R.string.xn_toast_storecamauthority));
                                return;
                            }
                        }
                        if (functionName.equals(resources.getString(R.string.xn_function_video))) {
                            // Before Android M, video needs a usable camera. It is also blocked
                            // when checkAudioPermission returns true. From M on, only the runtime
                            // permission request decides.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            } else if (!PermisionUtils.cameraIsCanUse((Activity) context)
                                    || PermisionUtils.checkAudioPermission(context)) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
                                return;
                            }
                            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                            if (XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions) == 1) {
                                mToastUtils.showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
                                return;
                            }
                        }

                        // 发出邀请评价
                        if (functionName.equals(context.getResources().getString(R.string.xn_function_conversation_evaluate))) {
                            SDKCoreManager.getInstance().sendInviteEvaluationConverstion(GlobalUtilFactory.getGlobalUtil().converId);
                            NSDKMsgUtils.getInstance().sendSystemMsg("evaluate", context.getResources().getString(R.string.xn_app_inviteevaluate));
                        } else {
                            // For clientType 2, evaluating is refused in two cases: when the agent
                            // never opened evaluation and it is not yet done, or when it is
                            // already done. Both cases disable the item so the bar reflects it.
                            if (functionName.equals(resources.getString(R.string.xn_function_evaluate)) && GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                                NConversationManager currenctConversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
                                NtLog.i_logic("评价参数2 = " + currenctConversationManager);
                                if (currenctConversationManager != null && currenctConversationManager.initiative_evaluate == false && currenctConversationManager.evaluated == 0) {
                                    ToastUtils.getInstance().showNormalToast(context, context.getResources().getString(R.string.xn_noevaluate));
                                    body.isClickable = false;
                                    return;
                                }
                                if (currenctConversationManager != null && currenctConversationManager.evaluated == 1) {
                                    Toast.makeText(context, context.getResources().getString(R.string.xn_evaluate_yet), Toast.LENGTH_SHORT).show();
                                    body.isClickable = false;
                                    return;
                                }
                            }
                            try {
                                if (body.functionClass != null) {
                                    Intent intent = new Intent(context, body.functionClass);
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when
                                    // the context given to the callback is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (functionName.equals(resources.getString(R.string.xn_function_camera))) {
                                        // Camera and video both open RecordVideoActivity2; camera
                                        // differs by passing isSupportRecord as false.
                                        intent.putExtra("isSupportRecord", false);
                                    }
                                    context.startActivity(intent);
                                }
                                // Plus-type items also notify the registered listener with the
                                // function name. This runs after any activity launch and also for
                                // items without a class.
                                if (body.plusFunctionType == 1 && NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener != null) {
                                    NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener.onPlusFunctionClick(functionName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }
}
