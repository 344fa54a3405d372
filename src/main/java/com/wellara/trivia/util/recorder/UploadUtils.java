/*
 * Helpers for the upload flow. fillFileInfo hashes a file with MD5 and stores the digest as hex
 * and as Base64. parseUploadAddresses turns the address-service JSON into a result entity, keeping
 * the first value of each header and form array. buildUploadJson builds the request array that
 * reports each file's Base64 digest.
 */
package com.wellara.trivia.util.recorder;

import android.util.Base64;

import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传工具类，提供 MD5 计算和请求参数构建的公共能力。
 */
public class UploadUtils {

    /**
     * 填充文件信息（md5、base64）到实体
     */
    public static void fillFileInfo(UploadFileEntity mEntity, File file) {
        // When md5Bytes returns null, the entity is left unchanged.
        byte[] data = FileMd5Util.md5Bytes(file);
        if (data != null) {
            mEntity.realMd5 = FileMd5Util.toHex(data);
            String base64 = "";
            try {
                // If encoding throws an Error, the entity's base64 is set to the empty string
                // instead.
                base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Error e) {
            }
            mEntity.base64 = base64;
        }
    }

    /**
     * 解析上传地址返回数据
     */
    public static UploadAddressResultEntity parseUploadAddresses(String response) {
        UploadAddressResultEntity entity = new UploadAddressResultEntity();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Missing keys give optInt's 0 and optString's empty string, not an exception.
            entity.dm_error = jsonObject.optInt("dm_error");
            entity.error_msg = jsonObject.optString("error_msg");

            JSONArray jsonArray = jsonObject.optJSONArray("response");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    UploadAddressEntity addressEntity = new UploadAddressEntity();
                    addressEntity.method = obj.optString("method");
                    addressEntity.url = obj.optString("url");
                    addressEntity.effect_url = obj.optString("effect_url");

                    // 解析 headers
                    UploadAddressHeaderEntity headerEntity = new UploadAddressHeaderEntity();
                    JSONObject headers = obj.optJSONObject("headers");
                    if (headers != null) {
                        Iterator<String> iterator = headers.keys();
                        while (iterator.hasNext()) {
                            // Each header maps to a JSON array, and only its first element is
                            // kept. For example, {"Content-Type":["image/png","x"]} becomes
                            // Content-Type → image/png. Empty arrays are skipped.
                            String key = iterator.next().toString();
                            JSONArray headerJsonArray = headers.optJSONArray(key);
                            if (headerJsonArray != null && headerJsonArray.length() > 0) {
                                headerEntity.map.put(key, headerJsonArray.optString(0));
                            }
                        }
                        // headers is assigned only when the "headers" object exists. Otherwise it
                        // keeps its prior value, which UploadManager checks for null.
                        addressEntity.headers = headerEntity;
                    }

                    // 解析 form
                    UploadAddressFormEntity formEntity = new UploadAddressFormEntity();
                    JSONObject form = obj.optJSONObject("form");
                    if (form != null) {
                        Iterator<String> iterator = form.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            JSONArray jsonValues = form.optJSONArray(key);
                            if (jsonValues != null && jsonValues.length() > 0) {
                                formEntity.map.put(key, jsonValues.optString(0));
                            }
                        }
                        // Form fields follow the same first-element rule and are attached only
                        // when "form" is present.
                        addressEntity.formModel = formEntity;
                    }

                    entity.response.add(addressEntity);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the entity is returned as filled so far; an unparsable response
            // yields one with default fields.
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 构建请求上传JSON体
     */
    public static JSONArray buildUploadJson(List<UploadFileEntity> uploadFiles) {
        if (!CollectionUtils.isEmpty(uploadFiles)) {
            JSONArray jsonArray = new JSONArray();
            for (UploadFileEntity entity : uploadFiles) {
                JSONObject object = new JSONObject();
                try {
                    object.put("type", entity.type);
                    object.put("length", entity.length);
                    // The "md5" key carries the Base64 form of the raw digest, not the hex
                    // realMd5.
                    object.put("md5", entity.base64);
                    object.put("task", entity.task);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }
        // Returns null rather than an empty array when CollectionUtils reports the list as empty.
        return null;
    }
}
