// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*), which is not served: what
// IWXAPI.handleIntent hands a request or a response to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
