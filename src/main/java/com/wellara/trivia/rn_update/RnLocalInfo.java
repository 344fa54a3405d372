/*
 * Describes the locally chosen bundle: API version, bundle version and the cache subfolder name; a
 * null folder means no installed folder was selected.
 */
package com.wellara.trivia.rn_update;

import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * 本地包缓存版本信息
 */
public class RnLocalInfo implements ProguardKeep {
	/**
	 * rn api版本
	 */
	public int API_VERSION = 0;
	/**
	 * rn代码版本
	 */
	public int VERSION = 0;
	/**
	 * 本地缓存文件夹
	 */
	public String folder = null;

	@Override
	public String toString() {
		return "RnLocalInfo{" +
				"API_VERSION=" + API_VERSION +
				", VERSION=" + VERSION +
				", folder='" + folder + '\'' +
				'}';
	}
}
