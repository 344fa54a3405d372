/*
 * Serializable record of one local file's name, path, length, type and MD5, optionally paired with
 * an upload address.
 */
package com.wellara.trivia.util.log;

import java.io.Serializable;

public class RecordModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    public String fileName;
    public String filePath;
    public long length;
    public String type; // 文件类型
    public String md5;
    public UploadAddressModel uploadAddressModel = null;

}
