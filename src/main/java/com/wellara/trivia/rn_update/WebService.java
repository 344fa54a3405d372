/*
 * Network helpers for the bundle updater. checkRnUpdate sends the installed API and bundle
 * versions to the app-upgrade endpoint and returns the parsed reply as an Observable, while
 * downloadBundle starts a file download and forwards the saved file's path to the given action.
 * RnUpdateManager chains them, calling the download only after the check reply passes its version
 * checks.
 */
package com.wellara.trivia.rn_update;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.download.DownloadListener;
import com.quavatro.ingkee.network.download.DownloadManager;
import com.quavatro.ingkee.network.download.DownloadTask;
import com.quavatro.ingkee.network.download.param.ReqDonwloadParam;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import rx.Observable;
import rx.functions.Action1;

class WebService {

	/**
	 * 检查是否需要RN更新
	 */
	static Observable<HttpResult<RnUpdateInfo>> checkRnUpdate(int apiVersion, int rn_version) {
		CheckRnUpdate checkRnUpdate = new CheckRnUpdate();
		checkRnUpdate.v1 = apiVersion;
		checkRnUpdate.rn_version = rn_version;
		// The API version travels in the field v1, next to rn_version, and the reply is parsed
		// into RnUpdateInfo.
		return RequestHelper.requestWithCallback(checkRnUpdate, new HttpResult<RnUpdateInfo>(RnUpdateInfo.class), null, (byte) 0);
	}

	static void downloadBundle(ReqDonwloadParam downloadParam, final Action1<String> callback) {
		// Only onComplete reaches the action, so it runs only for finished downloads and receives
		// the path the download task reports.
		DownloadManager.download(new DownloadListener() {
			@Override
			public void onError(DownloadTask task, String url, Exception exception) {
			}

			@Override
			public void onStart(DownloadTask task) {
			}

			@Override
			public void onComplete(DownloadTask task) {
				String absolutePath = task.getFilePath();
				callback.call(absolutePath);
			}
		}, downloadParam).subscribe(new DefaultSubscriber("下载RN"));

	}

	/**
	 * 检查是否需要RN更新
	 */
	@ApiPath(urlKey = "MEDUSA_BASE_APPUPGRADE", builder = InkeDefaultURLBuilder.class)
	private static class CheckRnUpdate extends ParamEntity {
		// 当前rn版本号
		int rn_version = 0;
		// rn api版本号
		int v1 = 0;
	}

}
