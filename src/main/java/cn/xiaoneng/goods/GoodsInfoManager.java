/*
 * Fetches product details for a goods id from the trail server as a raw string. It uses the SDK
 * token from SDKCoreManager and the site id from GlobalUtilFactory.
 */
package cn.xiaoneng.goods;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

public class GoodsInfoManager {
	private static GoodsInfoManager manager = null;
	
	private GoodsInfoManager() {
		
	}
	
    public static GoodsInfoManager getInstance() {
        if (manager == null) {
        	manager = new GoodsInfoManager();
        }
        return manager;
    }
    
	/**
	 * Returns an empty string when the token or goods id is empty, or when the response has no key
	 * "10". Otherwise the token goes as the "action" parameter of a GET to
	 * /enterprises/{siteId}/navigations/Product/{goodsId}.
	 */
	public String getGoodsInfo(String goodsId) {
		String result = "";
		String sdkToken = SDKCoreManager.getInstance().getToken();
		if (!TextUtils.isEmpty(sdkToken) && !TextUtils.isEmpty(goodsId)) {
			String url = NServersManager.getInstance().getServer().get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/navigations/Product/" + goodsId;
			String action = sdkToken;
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("action", action);
			Map<String, String> ret = NHttpUitls.getInstance().doGet(url, params);
			NtLog.i_ui("商品详情，url = " + url + "  result = " + ret.toString());
			
			if (ret.containsKey("10")) {
				result = ret.get("10");
			}
		}
		return result;
	}
	
}
