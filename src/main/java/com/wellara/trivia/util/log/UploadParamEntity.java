/*
 * Serializable per-file request entry carrying type, task, seq, MD5 and length.
 */
package com.wellara.trivia.util.log;

import java.io.Serializable;

public class UploadParamEntity implements Serializable {
    public String type; // 类型
    public String task;
    public String seq; // 序列号
    public String md5;
    public long length; // 文件长度
}
