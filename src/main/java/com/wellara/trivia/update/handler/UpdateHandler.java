/*
 * Reacts to update info by prompting or downloading, then offers to install the downloaded
 * package. onUpdate keeps the context in a SoftReference and branches on the model type: 1 shows a
 * one-button prompt, 2 an optional prompt that can be declined, 4 starts UpdateService with no
 * prompt, and any other type does nothing. Declining stores a boolean preference keyed by the
 * version string, which types 2 and 4 read to skip that version. Once register has been called, an
 * UpdateEvent shows an install prompt whose confirm button relaxes file permissions and opens the
 * system package installer.
 */
package com.wellara.trivia.update.handler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellara.trivia.R;
import com.wellara.trivia.update.UpdateService;
import com.wellara.trivia.update.dialog.DialogUtil;
import com.wellara.trivia.update.dialog.InkeAlertDialog;
import com.wellara.trivia.update.entity.UpdateModel;
import com.wellara.trivia.update.event.UpdateEvent;
import com.quavatro.ingkee.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.preference.PreferenceStore;
import com.quavatro.ingkee.network.download.DownloadTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * APK更新Handler
 */
public class UpdateHandler implements UpdateCallback {

    /**
     * Soft so the handler does not keep the context alive; once it has been cleared, an arriving
     * event shows no prompt and installApk launches nothing.
     */
    private SoftReference<Context> contextRef;
    /**
     * Shared between needsUpdate and the decline buttons: needsUpdate reloads it for each model it
     * checks, and the buttons reuse whatever it holds.
     */
    private PreferenceStore.BooleanPref ignoreFlag;

    /* 版本提示回调*/
    @Override
    public void onUpdate(Context context, UpdateModel model) {
        contextRef = new SoftReference<Context>(context);
        switch (model.getType()) {
            case 1:
                // Type 1 skips needsUpdate, so it is shown even for a version the user declined
                // earlier.
                showOneButtonDialog(context, model);
                break;
            case 2:
                showTwoButtonDialog(context, model);
                break;
            case 4:
                startSilentUpdate(context, model);
                break;
            default:
                break;
        }
    }

    private void startSilentUpdate(Context context, UpdateModel model) {
        if (needsUpdate(model)) {
            startUpdateService(context, model);
        }
    }

    private void showTwoButtonDialog(final Context context, final UpdateModel model) {
        if (needsUpdate(model)) {
            DialogUtil.showTwoButtonDialog(context,
                    titleOrDefault(model, ContextUtils.getString(R.string.update_hint)),
                    descOrEmpty(model),
                    cancelTextOrDefault(model, ContextUtils.getString(R.string.update_cancel)),
                    confirmTextOrDefault(model, ContextUtils.getString(R.string.update_confirm)),
                    new InkeAlertDialog.ButtonListener() {
                        @Override
                        public void onLeftClick(InkeAlertDialog dialog) {
                            if (ignoreFlag == null) {
                                ignoreFlag = PreferenceStore.booleanPref(model.upgrade.version, false);
                            }
                            // Setting the flag to true makes needsUpdate return false for this
                            // version from now on.
                            ignoreFlag.set(true);
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(InkeAlertDialog dialog) {
                            startUpdateService(context, model);
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void showOneButtonDialog(final Context context, final UpdateModel model) {
        DialogUtil.showOneButtonDialog(context,
                titleOrDefault(model, ContextUtils.getString(R.string.update_hint)),
                descOrEmpty(model),
                confirmTextOrDefault(model, ContextUtils.getString(R.string.update_confirm)),
                new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        startUpdateService(context, model);
                        dialog.dismiss();
                    }
                });
    }

    private String titleOrDefault(UpdateModel model, String defaultTitle) {
        // Falls back when the model, its upgrade block or the title is missing or blank per
        // isEmpty; the cancel and confirm helpers follow the same rule.
        return model == null || model.upgrade == null || isEmpty(model.upgrade.updatetitle) ? defaultTitle : model.upgrade.updatetitle;
    }

    private String cancelTextOrDefault(UpdateModel model, String defaultText) {
        return model == null || model.upgrade == null || isEmpty(model.upgrade.cancledesc) ? defaultText : model.upgrade.cancledesc;
    }

    private String descOrEmpty(UpdateModel model) {
        // Uses an empty body rather than a default string, unlike the other helpers.
        return model == null || model.upgrade == null || isEmpty(model.upgrade.desc) ? "" : model.upgrade.desc;
    }

    private String confirmTextOrDefault(UpdateModel model, String defaultText) {
        return model == null || model.upgrade == null || isEmpty(model.upgrade.confirmdesc) ? defaultText : model.upgrade.confirmdesc;
    }

    public static boolean isEmpty(String text) {
        // Treats null, zero-length, whitespace-only and the literal text null in any case as
        // empty, so " " and "NULL" both count.
        return text == null || text.length() == 0 || "".equals(text.trim()) || "null".equalsIgnoreCase(text);
    }

    private boolean needsUpdate(UpdateModel model) {
        if (model != null) {
            // Reads the stored decline flag for this version, defaulting to false, so a version
            // never declined always needs an update.
            ignoreFlag = PreferenceStore.booleanPref(model.upgrade.version, false);
            return !ignoreFlag.get();
        }
        return false;
    }

    /**
     * 开始下载更新
     *
     * @param model 更新信息
     */
    private void startUpdateService(Context context, UpdateModel model) {
        Intent intent = new Intent(context, UpdateService.class);
        Bundle bundle = new Bundle();
        // The model travels to UpdateService under this key; putSerializable needs UpdateModel to
        // be Serializable.
        bundle.putSerializable("UPDATE_INFO", model);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /* 下载成功后提示安装*/
    public void register() {
        // The check keeps repeated calls from registering twice, which EventBus would reject with
        // an exception.
        if (!EventBus.getDefault().isRegistered(UpdateHandler.this)) {
            EventBus.getDefault().register(UpdateHandler.this);
        }
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread, which showing a dialog
     * needs. Each guard returns silently, so a missing model, upgrade block, task, file path or
     * context means no prompt.
     */
    public void onEventMainThread(final UpdateEvent updateEvent) {
        if (updateEvent == null) {
            return;
        }

        UpdateModel model = updateEvent.model;
        if (model == null || model.upgrade == null) {
            return;
        }
        DownloadTask task = updateEvent.task;
        if (task == null || isEmpty(task.getFilePath())) {
            return;
        }

        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        Context context = contextRef.get();

        DialogUtil.showTwoButtonDialog(context,
                titleOrDefault(model, ContextUtils.getString(R.string.install_hint)),
                model.upgrade.desc,
                cancelTextOrDefault(model, ContextUtils.getString(R.string.later_install)),
                confirmTextOrDefault(model, ContextUtils.getString(R.string.start_install)),
                new InkeAlertDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        if (ignoreFlag == null) {
                            ignoreFlag = PreferenceStore.booleanPref(updateEvent.model.upgrade.version, false);
                        }
                        // Declining installation also marks this version as ignored, so later type
                        // 2 and 4 checks skip it.
                        ignoreFlag.set(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        // Dismisses first so the installer opens over a closed prompt.
                        dialog.dismiss();
                        installApk(updateEvent.task.getFilePath());
                    }
                });
    }

    /**
     * 安装应用
     */
    public void installApk(String path) {
        //设置权限
        try {
            File fileDir = new File(path);
            if (fileDir.getParentFile() != null) {
                // Directories get 755 and the file 644 so another process, such as the package
                // installer, can traverse to and read a file kept in app-private storage; only two
                // parent levels are opened.
                String command = "chmod " + "755" + " " + fileDir.getParentFile().getAbsolutePath();
                Runtime.getRuntime().exec(command);
                if (fileDir.getParentFile().getParentFile() != null) {
                    String parentCommand = "chmod " + "755" + " " + fileDir.getParentFile().getParentFile().getAbsolutePath();
                    Runtime.getRuntime().exec(parentCommand);
                }
            }
            String command = "chmod " + "644" + " " + path;
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 启动安装界面
        try {
            // The install screen needs a live context; without one the permissions are still
            // changed but nothing is launched.
            if (contextRef != null && contextRef.get() != null) {
                Uri uri = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets a non-Activity context start the installer.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                contextRef.get().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
