/*
 * Per-file item that requestUploadUrls parses from JSON and sends as the request's resource list.
 */
package com.wellara.trivia.util.recorder;

import java.io.Serializable;

public class ReqUploadTokenParamEntity implements Serializable {
    public String type; // 文件类型
    public String task;
    public String md5;
    public long length; // 文件长度
}
