/*
 * Hosts the React Native profile component "PerInfoComponent" and does its native work. React
 * sends ReactEvents over EventBus to open a portrait picker or a gender dialog. A picked image
 * comes back as a PortraitSelectEvent, and its path is kept in portraitPath. The image is uploaded
 * and the React side is told through notification deep links routed by DeepLinkRouter. The local
 * file URI is sent at once, the remote URL after the upload succeeds, and the gender after it is
 * confirmed. EventBus registration follows window attach and detach.
 */
package com.wellara.trivia.react.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.profile.dialog.GenderEditDialog;
import com.wellara.trivia.profile.dialog.UserPortraitGetDialog;
import com.wellara.trivia.profile.entity.UploadPortraitModel;
import com.wellara.trivia.profile.event.PortraitSelectEvent;
import com.wellara.trivia.profile.util.CameraHelper;
import com.wellara.trivia.profile.util.ImageUploader;
import com.wellara.trivia.react.BaseReactActivity;
import com.wellara.trivia.react.event.ReactEvent;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.json.JsonUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

import de.greenrobot.event.EventBus;

import java.io.File;

public class PersonalInfoReactActivity extends BaseReactActivity {
    public static final String COMPONENT = "PerInfoComponent";
    /**
     * Path of the most recently chosen portrait file; null until one is picked. It is handed to
     * the portrait dialog on the next open.
     */
    private String portraitPath;
    /**
     * Kept so a second tap can dismiss the gender dialog already showing before a new one is
     * built.
     */
    private GenderEditDialog genderDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置进入动画
        initWindowEnterAnim();
    }

    @Override
    protected String getMainComponentName() {
        return COMPONENT;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initWindowEnterAnim() {

        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    @Override
    public void initWindowExitAnim() {

        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    /**
     * The exit slide is requested after super.finish(), mirroring the enter slide set in onCreate.
     */
    @Override
    public void finish() {

        super.finish();

        initWindowExitAnim();


    }

    /**
     * Only request code 2035, the camera capture, is handled, and only with RESULT_OK and a
     * recorded capture URI. The image check runs with a main-looper Handler; every other request
     * code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照返回
            case 2035:
                if (resultCode == RESULT_OK) {
                    if (CameraHelper.getLastCaptureUri() != null) {
                        CameraHelper.verifyAndShowImage(this,
                                CameraHelper.getLastCaptureUri(), new Handler(Looper.getMainLooper()), 3);
                    }
                }
                break;
        }
    }

    /**
     * The isRegistered guards make attach and detach idempotent, since greenrobot EventBus throws
     * when the same subscriber registers twice.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * React signals taps by action name: "click_portrait" opens the portrait flow and "click_sex"
     * the gender dialog. Null events and any other action do nothing.
     */
    public void onEventMainThread(ReactEvent event) {
        if (event != null) {
            if ("click_portrait".equals(event.action)) {
                showPortraitDialog();
            } else if ("click_sex".equals(event.action)) {
                showGenderDialog();
            }
        }
    }

    public void onEventMainThread(PortraitSelectEvent event) {
        if (event != null && !TextUtils.isEmpty(event.filePath)) {
            //记录并上传新头像，然后通知RN更新
            if (!Network.isNetworkAvailable(ContextUtils.getAppContext())) {
                ToastHelper.showText(ContextUtils.getString(R.string.network_no_avaliable_check));
            } else {
                File file = new File(event.filePath);
                if (!file.exists()) {
                    ToastHelper.showText("图片不存在");
                } else {
                    portraitPath = event.filePath;
                    uploadPortrait(portraitPath);
                    //通知RN
                    Uri uri = Uri.fromFile(file);
                    final String rnUri = "trivia://?pname=notification&noti_key=portrait_update&noti_payload=" + uri.toString();
                    DeepLinkRouter.getInstance().route(this, rnUri);

                }
            }

        }
    }


    /**
     * Without the camera permissions this only requests them, with request code 100, and shows no
     * dialog. Once the permissions are held, the dialog opens with the last chosen path, which may
     * be null.
     */
    private void showPortraitDialog() {
        if (!InkePermission.hasPermissions(CameraHelper.CAMERA_PERMISSIONS)) {
            InkePermission.requestPermissions(this, ContextUtils.getString(R.string.apply_for_permission), 100,
                    CameraHelper.CAMERA_PERMISSIONS);
        } else {
            UserPortraitGetDialog dialog = new UserPortraitGetDialog(this, portraitPath);
            dialog.show();
        }
    }

    /**
     * A dialog still showing is dismissed first, so at most one gender dialog is visible and the
     * field always holds the newest.
     */
    private void showGenderDialog() {
        if (genderDialog != null && genderDialog.isShowing()) {
            genderDialog.dismiss();
        }
        genderDialog = new GenderEditDialog(this);
        genderDialog.setListener(new GenderEditDialog.GenderListener() {
            @Override
            public void onGenderConfirmed(boolean success, int gender) {
                // The callback can run after the activity is destroyed, and routing from a
                // destroyed activity is skipped.
                if (isDestroyed()) {
                    return;
                }
                if (success) {
                    // The payload is the chosen gender int as text; a gender of 1 gives
                    // "...noti_payload=1". Nothing is sent when success is false.
                    final String rnUri = "trivia://?pname=notification&noti_key=portrait_update_sex&noti_payload=" + gender;
                    DeepLinkRouter.getInstance().route(PersonalInfoReactActivity.this, rnUri);
                }

            }
        });

        genderDialog.show();
    }

    /**
     * Uploads the file to the URL registered under "IMAGE_UPLOAD". If the success JSON does not
     * parse into a model, the response is ignored without any message. A parsed model's url is
     * routed to React as portrait_update_neturl, followed by a toast that the change applies after
     * saving. On failure the server message is toasted.
     */
    private void uploadPortrait(String filePath) {

        ImageUploader.getInstance().upload(new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(int code, String json) {
                UploadPortraitModel model = JsonUtils.fromJson(json, UploadPortraitModel.class);
                if (model != null) {
                    if (isDestroyed()) {
                        return;
                    }
                    String remoteUrl = model.url;
                    //发送远程URL给Rn，并弹出提示：
                    final String rnUri = "trivia://?pname=notification&noti_key=portrait_update_neturl&noti_payload=" + remoteUrl;
                    DeepLinkRouter.getInstance().route(PersonalInfoReactActivity.this, rnUri);
                    ToastHelper.showText("保存后生效");

                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                ToastHelper.showText(msg);
            }
        }, ServiceInfoManager.getInstance().getUrl("IMAGE_UPLOAD"), filePath);
    }

}
