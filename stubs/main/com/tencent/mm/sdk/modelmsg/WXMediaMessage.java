// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*), which is not served: the content
// of a share to WeChat (used by the Umeng share stand-in).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    /** Link of a web-page share; null for a text or image share. */
    public String webpageUrl;
    /** PNG bytes of a shared image, or null. */
    public byte[] imageData;
}
