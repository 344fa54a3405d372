// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*), which is not served: a request the
// app hands to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Echoed back in the response, so the app can match the two. */
    public String transaction;

    public abstract int getType();

    /** False when a required field is missing; sendReq then refuses the request. */
    public abstract boolean checkArgs();
}
