/*
 * Runs the custom commands sent through push messages. The only command recognised is
 * "CMD_UPLOAD_LOG", which uploads the log file.
 */
package com.wellara.trivia.push;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.recorder.LogUploader;

class PushCommandHandler {

    /**
     * 处理自定义push命令
     * @param command
     * @return true: 拦截并处理了命令
     */
    static boolean handleCommand(String command, String extra){
        // A null or empty message is never a command, so the receiver goes on as usual.
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        if ("CMD_UPLOAD_LOG".equals(command)) {
            //日志上传文件名：PUSH-UID-日期-小时
            String fileName = "PUSH-" + UserManager.getInstance().getUid() + "-" + DateFormat.format("yyyy-MM-dd-H", System.currentTimeMillis());
            Log.i("PushCmd", "onPush: 接收到push命令，上传文件日志: " + fileName);
            try {
                LogUploader.getInstance().uploadLog(fileName, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even if the upload threw, because the command was still recognised and
            // consumed.
            return true;
        }
        return false;
    }
}
