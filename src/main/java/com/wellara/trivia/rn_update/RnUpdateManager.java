/*
 * Manages downloaded updates of the app's bundle stored under the cache directory from CacheDirs.
 * checkUpdate resolves the installed version with loadLocalInfo, asks the server through
 * WebService whether a newer bundle exists for the same API version, downloads the archive named
 * by its md5, verifies the checksum and passes it to installBundle to unzip. Installed bundles
 * live in folders named main_<api>_<version>; loadLocalInfo scans them to pick the newest and can
 * delete the rest. The singleton's shared localInfo field is replaced by each scan and read by the
 * version getters and getBundleFile.
 */
package com.wellara.trivia.rn_update;

import android.text.TextUtils;

import com.wellara.trivia.util.ChannelConfig;
import com.wellara.trivia.util.CacheDirs;
import com.wellara.trivia.util.CrashReportAction1;
import com.wellara.trivia.util.FileUtils;
import com.wellara.trivia.util.ZipUtils;
import com.wellara.trivia.util.recorder.FileMd5Util;
import com.quavatro.ingkee.base.utils.StringUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.download.param.ReqDonwloadParam;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class RnUpdateManager {
	/**
	 * File name looked up inside the selected version folder by getBundleFile.
	 */
	private static String bundleFileName = "index.android.bundle";
	private boolean updating = false;

	private static final RnUpdateManager instance = new RnUpdateManager();
	/**
	 * Volatile so callback threads and callers see the latest scan result; loadLocalInfo reassigns
	 * it, and the getters trigger a scan when it is null.
	 */
	public volatile RnLocalInfo localInfo = null;

	private RnUpdateManager() {
	}

	public static RnUpdateManager getInstance() {
		return instance;
	}

	/**
	 * Starts an asynchronous check; onStart fires synchronously, onFinish fires on each early
	 * exit, before the download in deferred mode, or after verification or install in immediate
	 * mode. Errors of the check request go to the CrashReportAction1 error action instead.
	 */
	public void checkUpdate(final RnUpdateCallback callback) {
		if (callback != null) {
			callback.onStart();
		}
		// Scanning with true also deletes every cache entry other than the chosen folder, so older
		// versions are pruned before each check.
		localInfo = loadLocalInfo(true);
		if (localInfo == null) {
			LogUtils.debug(true, "updateLocalRnFolder后 rnLocalInfo为空");
			localInfo = new RnLocalInfo();
			try {
				localInfo.API_VERSION = ChannelConfig.getRnApiVersion();
				localInfo.VERSION = ChannelConfig.getRnVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtils.debug(true, "重新初始化  " + localInfo.API_VERSION + "  " + localInfo.VERSION);
		}
		WebService.checkRnUpdate(localInfo.API_VERSION, localInfo.VERSION).subscribe(new Action1<HttpResult<RnUpdateInfo>>() {
			@Override
			public void call(HttpResult<RnUpdateInfo> rnUpdateInfoHttpResult) {
				// A null reply, a failed status or missing data all end the check without
				// downloading.
				boolean cancel = rnUpdateInfoHttpResult == null || !rnUpdateInfoHttpResult.isSuccess() || rnUpdateInfoHttpResult.getData() == null;
				if (cancel) {
					LogUtils.debug(true, "网络请求 isSuccess==false  return");
					if (callback != null) {
						callback.onFinish();
					}
					return;
				}

				final RnUpdateInfo info = rnUpdateInfoHttpResult.getData();
				final int version = info.version;
				final int apiVersion = info.api_version;

				LogUtils.debug(true, "请求下来的版本 ", apiVersion, version);
				// Bundles are swapped only within the same API version; e.g. local API 3 with a
				// reply for API 4 stops here even if the version is higher.
				if (apiVersion != localInfo.API_VERSION) {
					LogUtils.debug(true, "API版本不一致 不更新");
					if (callback != null) {
						callback.onFinish();
					}
					return;
				}
				// Equal versions also stop: local 5 against server 5 ends the check.
				if (version <= localInfo.VERSION) {
					LogUtils.debug(true, "新版本不需要更新");
					if (callback != null) {
						callback.onFinish();
					}
					return;
				}
				// Both are required: the md5 names the downloaded file and is the checksum
				// compared after download.
				if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.md5)) {
					LogUtils.debug(true, "更新信息出错");
					if (callback != null) {
						callback.onFinish();
					}
					return;
				}
				ReqDonwloadParam rnDownloadParam = new ReqDonwloadParam(info.url);
				// The archive is saved into the cache root under its md5 as file name, beside the
				// version folders.
				rnDownloadParam.folder = CacheDirs.getRnCacheDir().getAbsolutePath();
				rnDownloadParam.fileName = info.md5;
				// mode为2时下载完成后立即更新
        		final boolean isImmediately = info.mode == 2;
				// In deferred mode the caller is released before the download starts, and the new
				// folder is only picked up by a later loadLocalInfo scan.
				if (!isImmediately) {
					if (callback != null) {
						callback.onFinish();
						LogUtils.debug(true, "下次更新回调");
					}
				}
				WebService.downloadBundle(rnDownloadParam, new Action1<String>() {
					@Override
					public void call(String s) {
						File file = new File(s);
						// The computed md5 of the saved file must equal the server value; on a
						// mismatch nothing is unzipped.
						final String md5 = FileMd5Util.md5Of(file);
						boolean equals = StringUtils.isEqual(md5, info.md5);
						if (!equals) {
							LogUtils.error(true, "rn 更新文件校验失败", md5, info.md5);
							if (isImmediately && callback != null) {
								callback.onFinish();
							}
						} else {
							installBundle(file, version, apiVersion, isImmediately, callback);
						}
					}
				});
			}
		}, new CrashReportAction1("检查Rn更新"));
	}

	/**
	 * Unzips the verified archive into the cache root, deletes the archive in the finally block
	 * whatever happens, and in immediate mode rescans to confirm the expected folder before
	 * signalling onFinish.
	 */
	private void installBundle(File file, int version, int apiVersion, boolean isImmediately,
	                           final RnUpdateCallback callback) {
		File rnFolder = CacheDirs.getRnCacheDir();
		if (!rnFolder.exists()) {
			rnFolder.mkdirs();
		}
		// Folder the archive is expected to create, e.g. API 3 version 12 gives <cache>/main_3_12;
		// it is deleted if unzipping throws or the rescan does not select it.
		final String folderPath = rnFolder + "/main_" + apiVersion + "_" + version;
		LogUtils.debug(true, folderPath);
		try {
			ZipUtils.unzip(file, rnFolder.getAbsolutePath());
			LogUtils.debug(true, "解压完了");
			if (isImmediately) {
				LogUtils.debug(true, "立即更新");
				// Rescan without pruning; the update counts as applied only if the newest folder
				// found now has the downloaded version, the downloaded API version and a non-empty
				// name.
				localInfo = loadLocalInfo(false);
				boolean valid = (localInfo != null) && (localInfo.VERSION == version) && localInfo.API_VERSION == apiVersion && !TextUtils.isEmpty(localInfo.folder);
				if (!valid) {
					LogUtils.debug(true, "更新出错   删除");
					FileUtils.deleteDirectory(folderPath);
				}
			}

		} catch (Throwable e) {
			LogUtils.debug(true, "出错了  ", e.getMessage());
			FileUtils.deleteDirectory(folderPath);
			LogUtils.debug(true, "删除文件夹", folderPath);
			e.printStackTrace();
		} finally {
			FileUtils.deleteFile(file.getAbsolutePath());
			if (isImmediately && callback != null) {
				callback.onFinish();
				LogUtils.debug(true, "立刻更新回调");
			}
		}
	}

	/**
	 * Picks the newest installed bundle by scanning main_<api>_<version> entries in the cache
	 * root, starting from the current localInfo or ChannelConfig defaults. Each match replaces
	 * localInfo unless isLocalNewer keeps the current one, so on equal versions the earlier choice
	 * stays. With isEnsureUpdate every other entry is then deleted, and zero versions are finally
	 * refilled from ChannelConfig.
	 */
	public RnLocalInfo loadLocalInfo(boolean isEnsureUpdate) {
		if (localInfo == null) {
			localInfo = new RnLocalInfo();
			localInfo.API_VERSION = ChannelConfig.getRnApiVersion();
			localInfo.VERSION = ChannelConfig.getRnVersion();
		}
		try {
			File rnFolder = CacheDirs.getRnCacheDir();
			if (!rnFolder.exists()) {
				rnFolder.mkdirs();
				LogUtils.debug(true, "根路径不存在");
			} else {
				LogUtils.debug(true, "根路径已存在");
			}
			if (rnFolder == null || !rnFolder.isDirectory()) {
				LogUtils.debug(true, "根路径为空或者不是文件夹  返回默认");
				return localInfo;
			}
			// Matches names like main_3_12; each number has one to three digits, and matches()
			// needs the whole name to fit, so main_3_12_old or main_1234_1 are skipped.
			final Pattern pattern = Pattern.compile("^main_(\\d{1,3})_(\\d{1,3})");
			String[] lists = rnFolder.list();
			// A null listing throws here and is caught below, leaving localInfo as it stood before
			// the loop.
			for (String path : lists) {
				if (!TextUtils.isEmpty(path)) {
					LogUtils.debug(true, "遍历根路径 " + path);
					Matcher matcher = pattern.matcher(path);
					if (matcher != null && matcher.matches()) {
						LogUtils.debug(true, "正则匹配成功");
						if (matcher.groupCount() == 2) {
							LogUtils.debug(true, "正则版本号匹配成功");
							RnLocalInfo info = new RnLocalInfo();
							info.API_VERSION = Integer.parseInt(matcher.group(1));
							info.VERSION = Integer.parseInt(matcher.group(2));
							info.folder = path;
							LogUtils.debug(true, "正则版本号匹配成功" + info.API_VERSION + info.VERSION + info.folder);
							// Example: current API 3 version 10 and folder main_3_12 is not newer,
							// so it replaces localInfo; main_2_50 is ignored because a lower API
							// loses regardless of version.
							boolean isLocalNewer = isLocalNewer(localInfo, info);
							if (!isLocalNewer) {
								LogUtils.debug(true, "覆盖");
								localInfo = info;
							} else {
								LogUtils.debug(true, "无视");
							}
						}
					} else {
						LogUtils.debug(true, "正则匹配失败");
					}
				}
			}
			// 如果为true再进行文件夹删除
			if (isEnsureUpdate) {
				LogUtils.debug(true, "开始删除无效文件夹 有效文件夹为" + localInfo.folder);
				for (String path : lists) {
					// When no folder was selected, folder is null and equals never matches, so
					// every entry in the cache root is deleted.
					if (!TextUtils.isEmpty(path) && !path.equals(localInfo.folder)) {
						FileUtils.deleteDirectory(rnFolder + "/" + path);
						LogUtils.debug(true, "删除无效文件夹 " + rnFolder + "/" + path);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.debug(true, "updateLocalRnFolder 出现异常 " + e.getMessage());
			e.printStackTrace();
		}
		try {
			// A zero, whether unset or parsed from a folder such as main_0_5, is replaced by the
			// ChannelConfig default.
			if (localInfo.API_VERSION == 0) {
				localInfo.API_VERSION = ChannelConfig.getRnApiVersion();
				LogUtils.debug(true, "出现异常 重置默认api版本号 " + localInfo.API_VERSION);
			}
			if (localInfo.VERSION == 0) {
				localInfo.VERSION = ChannelConfig.getRnVersion();
				LogUtils.debug(true, "出现异常 重置默认版本号 " + localInfo.VERSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localInfo;
	}

	/**
	 * Returns true when origin should be kept: a higher API wins, then a higher or equal version;
	 * a null origin loses and a null latest keeps origin, e.g. origin (3,12) vs latest (3,12)
	 * gives true.
	 */
	public boolean isLocalNewer(RnLocalInfo origin, RnLocalInfo latest) {
		boolean ret = false;
		if (origin == null) {
			ret = false;
		} else if (latest == null) {
			ret = true;
		} else {
			try {
				int originApi = origin.API_VERSION;
				int originVersion = origin.VERSION;

				int latestApi = latest.API_VERSION;
				int latestVersion = latest.VERSION;

				LogUtils.debug(true, "当前版本为 %d  %d   新版本为  %d  %d ", originApi, originVersion, latestApi, latestVersion);

				if (originApi < latestApi) {
					ret = false;
					LogUtils.debug(true, "原始版本API版本低  覆盖");
				} else if (originApi > latestApi) {
					ret = true;
					LogUtils.debug(true, "原始版本API版本高  无视");
				} else if (originVersion < latestVersion) {
					ret = false;
					LogUtils.debug(true, "API版本相同  原始rn版本低  覆盖");
				} else {
					ret = true;
					LogUtils.debug(true, "API版本相同  原始rn版本高  无视");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Triggers a scan without pruning when nothing is loaded yet; loadLocalInfo assigns localInfo
	 * itself, so its return value is not needed.
	 */
	public int getRnApiVersion() {
		if (localInfo == null) {
			LogUtils.debug(true, "getRnApiVersion时 本地版本信息为空  重新加载");
			loadLocalInfo(false);
		}
		return localInfo.API_VERSION;
	}

	public int getRnVersion() {
		if (localInfo == null) {
			LogUtils.debug(true, "getRnVersion 本地版本信息为空  重新加载");
			loadLocalInfo(false);
		}
		return localInfo.VERSION;
	}

	/** 更新下载的 bundle：rn_cache/<folder>/index.android.bundle，文件不在时为 null */
	public String getBundleFile() {
		// Each call rescans the cache; with no selected folder the path becomes
		// "null/index.android.bundle", which is not a file, so null is returned.
		File bundle = new File(CacheDirs.getRnCacheDir(), loadLocalInfo(false).folder + "/" + bundleFileName);
		return bundle.isFile() ? bundle.getAbsolutePath() : null;
	}

	public boolean isUpdating() {
		return updating;
	}
}
