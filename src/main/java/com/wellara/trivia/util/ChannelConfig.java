/*
 * Reads build-time values from the app manifest's meta-data and from a channel marker entry inside
 * the installed APK, and exposes them through static getters. Each value comes from an anonymous
 * Supplier wrapped by Suppliers helpers, and each getter calls get() on that wrapper. Channel data
 * flows from readChannelName, which finds the marker entry name, through parse, which splits its
 * semicolon-separated fields, to isValid. Exceptions inside the suppliers are caught, so callers
 * get an empty string, zero or an all-empty ChannelInfo instead of an exception.
 */
package com.wellara.trivia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.pair.Pair;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 各种渠道信息
 */
public class ChannelConfig {

	/**
	 * Reads the TRIVIA_CLIENT_VERSION meta-data string. If metaData is missing, the exception is
	 * swallowed and the version stays empty, while a Bundle without the key yields null. The
	 * Boolean half of the pair stays false.
	 */
	private static final Supplier<Pair<String, Boolean>> clientVersionSupplier = Suppliers.b(Suppliers.a(new Supplier<Pair<String, Boolean>>() {
		@Override
		public Pair<String, Boolean> get() {
			String clientVersion = "";
			boolean isTestEnvironment = false;
			try {
				ApplicationInfo applicationInfo = ContextUtils.getPackageManager().getApplicationInfo(ContextUtils.getPackageName(), PackageManager.GET_META_DATA);
				clientVersion = applicationInfo.metaData.getString("TRIVIA_CLIENT_VERSION");
				LogUtils.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestEnvironment);
			} catch (Exception e) {
				// ignore
			}
			return Pair.create(clientVersion, isTestEnvironment);
		}
	}));

	/**
	 * 获取客户端版本号
	 */
	public static String getClientVersion() {
		return clientVersionSupplier.get().getFirst();
	}

	/**
	 * 是否是测试环境
	 */
	public static boolean isTestEnv() {
		return false;
	}

	/**
	 * This is the fallback when the APK has no valid channel entry, so the channel getters return
	 * empty strings rather than null.
	 */
	private static final ChannelInfo emptyChannelInfo = new ChannelInfo("", "", "");
	/**
	 * The APK result is accepted only when all three fields are non-empty. A missing entry, a
	 * short entry or a thrown exception all yield emptyChannelInfo.
	 */
	private static final Supplier<ChannelInfo> channelInfoSupplier = Suppliers.b(Suppliers.a(new Supplier<ChannelInfo>() {
		@Override
		public ChannelInfo get() {
			ChannelInfo channelInfo = emptyChannelInfo;
			try {
				ChannelInfo apkChannelInfo = readChannelInfoFromApk();
				LogUtils.debug("从apk中读取到渠道信息 info: %s", apkChannelInfo);
				if (ChannelInfo.isValid(apkChannelInfo)) {
					return apkChannelInfo;
				}
			} catch (Exception e) {
				// ignore
			}
			return channelInfo;
		}
	}));

	/**
	 * 从 apk 中读取
	 */
	@Nullable
	private static ChannelInfo readChannelInfoFromApk() {
		// sourceDir is the path of the installed base APK, which readChannelName opens as a zip
		// archive.
		ApplicationInfo info = ContextUtils.getApplicationInfo();
		String sourceDir = info.sourceDir;
		LogUtils.debug("从apk: %s", sourceDir);
		String channelInfo = ChannelInfo.readChannelName(sourceDir);
		LogUtils.debug("channelInfo: %s", channelInfo);
		return ChannelInfo.parse(channelInfo);
	}

	/**
	 * 许可证id
	 */
	public static String getLicenceId() {
		return channelInfoSupplier.get().licenceId;
	}

	/**
	 * 渠道码
	 */
	public static String getChannelCode() {
		return channelInfoSupplier.get().channelCode;
	}

	public static String getAdCode() {
		return channelInfoSupplier.get().adCode;
	}

	/**
	 * Same pattern as clientVersionSupplier, but it reads an int. Bundle.getInt returns 0 for a
	 * missing key, which matches the fallback used when the lookup throws.
	 */
	private static final Supplier<Pair<Integer, Boolean>> rnApiVersionSupplier = Suppliers.b(Suppliers.a(new Supplier<Pair<Integer, Boolean>>() {
		@Override
		public Pair<Integer, Boolean> get() {
			int clientVersion = 0;
			boolean isTestEnvironment = false;
			try {
				ApplicationInfo applicationInfo = ContextUtils.getPackageManager().getApplicationInfo(ContextUtils.getPackageName(), PackageManager.GET_META_DATA);
				clientVersion = applicationInfo.metaData.getInt("TRIVIA_RN_API_VERSION");
				LogUtils.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestEnvironment);
			} catch (Exception e) {
				// ignore
			}
			return Pair.create(clientVersion, isTestEnvironment);
		}
	}));

	public static int getRnApiVersion() {
		return rnApiVersionSupplier.get().getFirst();
	}

	/**
	 * Reads TRIVIA_RN_VERSION the same way, so 0 means the value is absent or could not be read.
	 */
	private static final Supplier<Pair<Integer, Boolean>> rnVersionSupplier = Suppliers.b(Suppliers.a(new Supplier<Pair<Integer, Boolean>>() {
		@Override
		public Pair<Integer, Boolean> get() {
			int clientVersion = 0;
			boolean isTestEnvironment = false;
			try {
				ApplicationInfo applicationInfo = ContextUtils.getPackageManager().getApplicationInfo(ContextUtils.getPackageName(), PackageManager.GET_META_DATA);
				clientVersion = applicationInfo.metaData.getInt("TRIVIA_RN_VERSION");
				LogUtils.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestEnvironment);
			} catch (Exception e) {
				// ignore
			}
			return Pair.create(clientVersion, isTestEnvironment);
		}
	}));

	public static int getRnVersion() {
		return rnVersionSupplier.get().getFirst();
	}

	@VisibleForTesting
	final static class ChannelInfo {
		String licenceId;
		String adCode;
		String channelCode;

		ChannelInfo(String licenceId, String adCode, String channelCode) {
			this.licenceId = licenceId;
			this.adCode = adCode;
			this.channelCode = channelCode;
		}

		@Override
		public String toString() {
			return "ChannelInfo{" +
					"licenceId='" + licenceId + '\'' +
					", adCode='" + adCode + '\'' +
					", channelCode='" + channelCode + '\'' +
					'}';
		}

		static boolean isValid(ChannelInfo ci) {
			return ci != null && !StringUtils.isEmpty(ci.licenceId) && !StringUtils.isEmpty(ci.adCode) && !StringUtils.isEmpty(ci.channelCode);
		}

		/**
		 * Expects the full entry name and strips the prefix by length without checking it. For
		 * "META-INF/channel_a1;c2;L3" the result is adCode a1, channelCode c2 and licenceId L3;
		 * note that the constructor takes licenceId first. Extra fields are ignored. Fewer than
		 * three fields, or empty input (which splits into a single empty field), gives null, and
		 * null input throws NullPointerException at split.
		 */
		static ChannelInfo parse(String channelInfo) {
			final String prefix = "META-INF/channel_";
			ChannelInfo result = null;
			if (!StringUtils.isEmpty((CharSequence) channelInfo)) {
				channelInfo = channelInfo.substring(prefix.length(), channelInfo.length());
			}
			String[] channelInfoList = channelInfo.split(";");
			if (channelInfoList.length >= 3) {
				String adCode = channelInfoList[0];
				String channelCode = channelInfoList[1];
				String licenceId = channelInfoList[2];
				result = new ChannelInfo(licenceId, adCode, channelCode);
			}
			return result;
		}

		/**
		 * 读取渠道号
		 */
		@NonNull
		@VisibleForTesting
		static String readChannelName(String apkPath) {
			// Scans entries in zip order and keeps the first name that starts with the prefix;
			// later matches are ignored. An IOException is printed and leaves an empty string,
			// which parse turns into null.
			ZipFile zipFile = null;
			Enumeration<? extends ZipEntry> entries;
			String result = "";
			try {
				zipFile = new ZipFile(apkPath);
				entries = zipFile.entries();
				final String prefix = "META-INF/channel_";
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (entry != null) {
						String name = entry.getName();
						if (name.startsWith(prefix)) {
							result = name;
							break;
						}
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				// Runs in finally so the archive is closed both after the match break and on the
				// error path.
				closeQuietly(zipFile);
			}
			return result;
		}

		/**
		 * Close errors are logged rather than thrown, so they cannot replace the method's result.
		 */
		private static void closeQuietly(ZipFile zipFile) {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					LogUtils.error(e, "关闭ZipFile发生异常");
				}
			}
		}
	}
}
