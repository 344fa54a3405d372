/*
 * Holds the parsed server reply for an update check: the base response fields plus one nested
 * Upgrade block carrying the version, download url, md5, mode and dialog texts.
 */
package com.wellara.trivia.update.entity;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.io.Serializable;

/**
 * Supports verifying the latest version of the APP.<br>
 * 用以支持版本号判断。
 */

@SuppressWarnings("serial")
public class UpdateModel extends BaseModel implements ProguardKeep,Serializable {
	
	
	@SerializedName("upgrade")
	public Upgrade upgrade;
	


	/**
	 * Reads upgrade.mode directly, so upgrade must be non-null before this is called.
	 */
	public int getType() {
		return upgrade.mode;
	}



	/**
	 * 升级自定义配置
	 *
	 */
	public static class Upgrade implements ProguardKeep,Serializable{
		
		@SerializedName("version")
		public String version;
		
		@SerializedName("url")
		public String url;

		@SerializedName("md5")
		public String md5;

		@SerializedName("confirmdesc")
		public String confirmdesc;
		
		@SerializedName("mode")
		public int mode;
		
		@SerializedName("desc")
		public String desc;

		@SerializedName("cancledesc")
		public String cancledesc;
		
		@SerializedName("updatetitle")
		public String updatetitle;
	}
	
}
