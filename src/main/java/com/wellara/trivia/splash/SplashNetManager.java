/*
 * Builds the session check request. The parameter object is empty, and its URL is resolved from
 * the annotated key by the named URL builder. The request goes through the shared HttpClient with
 * a BaseModel result. SplashActivity consumes the returned Observable and treats error code 604 as
 * an expired session.
 */
package com.wellara.trivia.splash;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.HttpClient;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

public class SplashNetManager {

	/**
	 * 检查Session
	 */
	public static Observable<HttpResult<BaseModel>> checkSession() {
		CheckSessionParam param = new CheckSessionParam();
		HttpResult<BaseModel> result = new HttpResult<>(BaseModel.class);
		return HttpClient.getInstance(ContextUtils.getAppContext()).request(param, result, null, (byte) 0);
	}

	@RequestAnnotations.ApiPath(urlKey = "MEDUSA_USER_CHECKSESSION", builder = InkeDefaultURLBuilder.class)
	private static class CheckSessionParam extends ParamEntity {
	}
}
