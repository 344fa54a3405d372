/*
 * Serializable upload target from the address reply: method, url, effect_url, header and form
 * maps, MD5 and local path. LogUploader's upload callbacks match transfers by its url.
 */
package com.wellara.trivia.util.recorder;

import java.io.Serializable;

public class UploadAddressEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String method = "";
    public String url = "";
    public String effect_url = "";
    public UploadAddressHeaderEntity headers;
    public UploadAddressFormEntity formModel;
    public String md5;
    public String fileLocalPath;
}
