/*
 * Serializable upload target: method, url, effect_url, header and form maps, MD5 and local path.
 * The first three strings start empty.
 */
package com.wellara.trivia.util.log;

import java.io.Serializable;

public class UploadAddressModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    public String method = "";
    public String url = "";
    public String effect_url = "";
    public UploadAddressHeaderModel headers;
    public UploadAddressFormModel formModel;
    public String md5;
    public String fileLocalPath;
}
