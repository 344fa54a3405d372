/*
 * Sends the app's version name and code to the upgrade endpoint and parses the reply as
 * UpdateModel. It calls back on the main thread only when the reply is complete and its version is
 * newer than the running build. The request runs on the io scheduler. A failed request or a
 * rejected reply ends with no callback.
 */
package com.wellara.trivia.update.model;

import android.content.Context;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.wellara.trivia.update.util.VersionUtil;
import com.wellara.trivia.update.entity.UpdateModel;
import com.quavatro.ingkee.base.utils.android.AppVersionUtils;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateModelImpl implements UpdateChecker {

    @Override
    public void checkUpdate(final Context context, final UpdateCallback callback) {
        RequestCheckUpdateParam param = new RequestCheckUpdateParam();
        // Both values come from the application context, not the passed context, and the code is
        // sent as a decimal string.
        param.vn = AppVersionUtils.getVersionName(ContextUtils.getContext().getApplicationContext());
        param.vc = String.valueOf(AppVersionUtils.getVersionCode(ContextUtils.getContext().getApplicationContext()));

        // subscribeOn moves the request off the main thread, and observeOn delivers onNext on the
        // main thread so the callback can touch UI.
        RequestHelper.requestObservable(param, new HttpResult(UpdateModel.class), (byte) 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<UpdateModel>) o);
                    }

                    public void handleResult(HttpResult<UpdateModel> result) {
                        if (result != null && result.isSuccess()) {
                            UpdateModel m = result.getResult();
                            // A dm_error of 0 is needed on top of isSuccess; any other value drops
                            // the reply.
                            if (m != null && m.dm_error == 0 && m.upgrade != null) {

                                // All four of version, url, desc and md5 must be non-empty; one
                                // blank field means no callback.
                                if (!StringUtils.isEmpty(m.upgrade.version) && !StringUtils.isEmpty(m.upgrade.url) && !StringUtils.isEmpty(m.upgrade.desc) && !StringUtils.isEmpty(m.upgrade.md5)) {
                                    // Only a parsed server version strictly greater than
                                    // VersionUtil.getCurrentVersionCode() triggers the callback,
                                    // so equal codes such as 105 against 105 do nothing.
                                    int verCode = VersionUtil.parseVersion(m.upgrade.version);
                                    // 判断服务器端升级码是否大于当前升级码
                                    if (verCode > VersionUtil.getCurrentVersionCode()) {
                                        callback.onUpdateAvailable(context, m);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * vc and vn are the request parameters; the endpoint is resolved from the MEDUSA_UPGRADE_INFO
     * key by the named builder.
     */
    @ApiPath(urlKey = "MEDUSA_UPGRADE_INFO", builder = InkeDefaultURLBuilder.class)
    static class RequestCheckUpdateParam extends ParamEntity {// 新版本检查
        public String vc;
        public String vn;
    }
}
