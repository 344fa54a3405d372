/*
 * Plain data holder for one chat or game message, with fields for text content, a question,
 * control entries, the sender, the previous result and the next game.
 */
package com.wellara.trivia.message.handler.publicChat;

import com.wellara.trivia.room.model.TriviaGameControlModel;
import com.wellara.trivia.room.model.TriviaGameQuestionModel;
import com.wellara.trivia.room.model.TriviaGameResultModel;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.List;

public class PublicMessage implements ProguardKeep {
	public String liveId;
	/**
	 * These are the values a field keeps if it is never assigned: zero for the numbers and an
	 * empty string for these text fields.
	 */
	public int type = 0;
	public String content = "";
	
	public String liangUrl = "";
	public boolean isLocalMessage = false;
	
	public int num = 0;
	public String liveid = "";
	public int slot = 0;
	public String c_u = "";
	public int uid = 0;
	public String st = "";
	public String c_d = "";
	public int packetId;
	public String mon_lab;
	public String mon;

	//题目
	public TriviaGameQuestionModel questionModel;
	//操控模块
	public List<TriviaGameControlModel> controlModel;
	//用户信息
	public UserModel fromUser;
//	上个结果的最下底下边栏文字
	public String bottom_text;
//	上个结果的中间标题
	public String title;
//	上个结果的中间副标题
	public String subtitle;
//	上个结果的左边文字描述
	public String top_text;
//	上个结果展示多长时间
	public int window_show_time;
//	下次游戏开始时间距离现在的秒数
	public String time;
//	当前时间的文本描述，如下午1:00，可以显示在title后面
	public String time_lab;
//	下次直播对战归属的赛事id
	public String game_id;
//	赛事名称简名
	public String tit;
	

//	下次直播，4人对战，3人对战等文本描述
	public String sub_tp;
	public List<TriviaGameResultModel.Winners> winners;
	public TriviaGameResultModel.BonusPool bonus_pool;

	public String bonus;

	/**
	 * Only liveId receives the argument. The separate liveid field keeps its empty default, and
	 * the model, list and unlabelled string fields stay null.
	 */
	public PublicMessage(String liveid) {
		this.liveId = liveid;
	}
}
