/*
 * Converts one JSON chat item into a PublicMessage whose type code records which tp value matched,
 * filling only the fields that branch reads. Items that are null, self-addressed, have an empty tp
 * or have an unrecognised tp yield null, and LiveMessageEntity.parse drops those. The liveId
 * passed in comes from the enclosing envelope and is kept apart from the liveid field, which only
 * a live_st payload fills.
 */
package com.wellara.trivia.message.publicChat;

import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import org.json.JSONObject;

/**
 * 所有的消息，json的转为实体
 */
public class PublicMessage implements ProguardKeep {
    public int type = 0;
    public UserModel fromUser;
    public String content = "";
    public int num = 0;

    public String liveid = "";
    public String c_u = "";
    public int uid = 0;
    public String st = "";
    public String c_d = "";

    public String tit;
    public String time_lab;
    public String time;
    public String mon_lab;
    public String mon;

    public String bonus; // 奖励
    public String game_id; // 游戏 ID
    public String subtitle;
    public String title;

    public final String liveId; // 不是在服务器解析过来的，而是程序员添加的。

    public PublicMessage(String liveId) {
        this.liveId = liveId;
    }

    /**
     * The first matching tp branch builds the result; for example {"tp":"usernu","n":12} gives
     * type 4 with num 12.
     */
    public static PublicMessage parse(String liveId, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // 发给当前用户自己的消息不处理
        int rcv = jsonObject.optInt("rcv");
        // A missing rcv reads as 0, so an item without rcv is dropped only when the current uid is
        // also 0.
        if (rcv == UserManager.getInstance().getUid()) {
            return null;
        }

        String tp = jsonObject.optString("tp");

        if (StringUtils.isEmpty((CharSequence) tp)) {
            return null;
        }


        // Both chat variants map to type 1 and carry the sender and the text; a missing from
        // object leaves fromUser null.
        if ("pub".equals(tp) || "pub_gc".equals(tp)) {
            PublicMessage message = new PublicMessage(liveId);
            message.type = 1;
            message.fromUser = parseUser(jsonObject.optJSONObject("from"));
            message.content = jsonObject.optString("c");
            return message;
        } else if ("usernu".equals(tp)) {
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4;
            message.num = jsonObject.optInt("n");
            return message;
        }
        else if ("live_st".equals(tp)) {
            PublicMessage message = new PublicMessage(liveId);
            JSONObject contentJson = jsonObject.optJSONObject("c");
            message.type = 4102;
            // When c is absent or not an object, nothing is returned here and control falls
            // through, and because live_st matches no later check the call ends with null.
            if (contentJson != null) {
                message.liveid = contentJson.optString("liveid");
                message.c_u = contentJson.optString("c_u");
                message.uid = contentJson.optInt("uid");
                message.st = contentJson.optString("st");
                message.c_d = contentJson.optString("c_d");
                message.tit = contentJson.optString("tit");
                message.time_lab = contentJson.optString("time_lab");
                message.time = contentJson.optString("time");
                message.mon_lab = contentJson.optString("mon_lab");
                message.mon = contentJson.optString("mon");
                return message;
            }
        }

        // Game events copy only their single payload field, while stop carries none.
        if ("zs_game_setup".equals(tp)) {
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4103;
            message.game_id = jsonObject.optString("game_id");
            return message;
        }

        if ("zs_game_setup".equals(tp)) {
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4103;
            message.game_id = jsonObject.optString("game_id");
            return message;
        }

        if ("trivia_game.setup".equals(tp)) { // 游戏
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4101;
            message.game_id = jsonObject.optString("game_id");
            return message;
        }

        if ("trivia_game.own_bonus".equals(tp)) { // 游戏
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4100;
            message.bonus = jsonObject.optString("bonus");
            return message;
        }

        if ("stop".equals(tp)) { // 游戏
            PublicMessage message = new PublicMessage(liveId);
            message.type = 4104;
            return message;
        }

        return null;
    }

    /**
     * Maps the short keys id, nic and ptr onto a new UserModel, and returns null when from is
     * missing.
     */
    private static UserModel parseUser(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        UserModel userModel = new UserModel();
        userModel.uid = jsonObject.optInt("id");
        userModel.nick = jsonObject.optString("nic");
        userModel.portrait = jsonObject.optString("ptr");
        return userModel;
    }
}
