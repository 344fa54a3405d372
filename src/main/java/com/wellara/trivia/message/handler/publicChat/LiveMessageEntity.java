/*
 * Holds one public-chat payload as Gson-mapped fields. The message list starts empty rather than
 * null, so code that builds an instance by hand can append to it directly.
 */
package com.wellara.trivia.message.handler.publicChat;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageEntity implements ProguardKeep {
	@SerializedName("userid")
	public int userid;

	@SerializedName("dest")
	public int dest;

	@SerializedName("p")
	public String p;

	@SerializedName("liveid")
	public String liveid;

	@SerializedName("ms")
	public List<PublicMessage> publicMessages = new ArrayList<>();
}
