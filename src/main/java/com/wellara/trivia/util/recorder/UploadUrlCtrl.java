/*
 * Requests upload addresses from the UPLOAD_TOKEN endpoint. The JSON array of file entries becomes
 * typed entries for the request body. The reply is kept as raw text through a custom result class,
 * and parsing is left to the caller.
 */
package com.wellara.trivia.util.recorder;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.base.utils.json.JsonUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.HttpCallback;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class UploadUrlCtrl {

    /**
     * 获取上传的URLs
     */
    public static Observable<HttpResult<String>> requestUploadUrls(JSONArray array, HttpCallback<HttpResult<String>> callback) {
        ReqUploadTokenParam param = new ReqUploadTokenParam();
        // Round-trips the array through its text to get typed entries, so the array's objects must
        // match ReqUploadTokenParamEntity's fields.
        param.resource = JsonUtils.parseList(array.toString(), ReqUploadTokenParamEntity.class);
        return RequestHelper.requestAsync(param, new UploadTokenCallback(String.class), callback, (byte) 0);
    }

    @RequestAnnotations.ApiPath(urlKey = "UPLOAD_TOKEN", builder = InkeDefaultURLBuilder.class)
    private static class ReqUploadTokenParam extends ParamEntity {
        List<ReqUploadTokenParamEntity> resource;
    }

    /**
     * Keeps the whole reply body as the result. parse succeeds for any non-null content, so even
     * an empty body counts here and is rejected only by LogUploader's empty-data filter.
     */
    private static class UploadTokenCallback extends HttpResult {

        UploadTokenCallback(Class cls) {
            super(cls);
        }

        @Override
        public boolean parse(String content, JSONObject jsonObject) {
            this.data = content;
            return content != null;
        }

        /**
         * getData returns this same string, so HttpResult<String> callers receive the raw text.
         */
        public String getResult() {
            return (String) data;
        }

        @Override
        public Object getData() {
            return getResult();
        }
    }
}
