/*
 * Gates an update check behind two conditions, a usable network and no earlier check on the same
 * calendar day, then asks UpdateModelImpl for update info and forwards any available update to the
 * UpdateCallback given at construction. The last-check day is kept in a persistent string
 * preference as an eight-digit year-month-day string, so the once-a-day limit holds across
 * restarts.
 */
package com.wellara.trivia.update.check;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.trivia.network.Network;
import com.wellara.trivia.update.entity.UpdateModel;
import com.wellara.trivia.update.handler.UpdateCallback;
import com.wellara.trivia.update.model.UpdateModelImpl;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.preference.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateChecker {
    private UpdateCallback callback;
    /**
     * Fully qualified because its simple name clashes with this class's own name.
     */
    private com.wellara.trivia.update.model.UpdateChecker updateModel;

    public UpdateChecker(UpdateCallback callback) {
        updateModel = new UpdateModelImpl();
        this.callback = callback;
    }

    /**
     * 直接检查更新
     */
    public void check(final Context context) {
        /* 网络状态不可用 */
        if (!Network.isNetworkAvailable(ContextUtils.getContext())) {
            return;
        }

        // 每天只检查一次
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        PreferenceStore.StringPref wantCheckDate = PreferenceStore.stringPref("KEY_LAST_UPGRADE_DAY", "");
        if (TextUtils.equals(wantCheckDate.get(), df.format(new Date()))) {
            return;
        }
        // The day is stored before the request is made, so a failed or empty request is not
        // repeated until the date string changes.
        wantCheckDate.set(df.format(new Date()));

        updateModel.checkUpdate(context, new com.wellara.trivia.update.model.UpdateCallback() {
            @Override
            public void onUpdateAvailable(Context context, UpdateModel model) {
                callback.onUpdate(context, model);
            }
        });
    }
}
