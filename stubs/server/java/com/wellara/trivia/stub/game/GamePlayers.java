/*
 * Stand-in for the game server's profile lookup as the games use it (test scope): a game asks for the profile of
 * any player at its table (MEDUSA_INFO with uids), not only its own. The data file answers the caller's own
 * profile; this answers the player asked for.
 */
package com.wellara.trivia.stub.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellara.trivia.stub.StubServer;

import java.util.Map;

/** Answers MEDUSA_INFO(uids) with that player's profile {"infos":[{uid, nick "Player" + uid, sex, portrait}]}. */
public final class GamePlayers {

    private GamePlayers() {
    }

    public static void register(StubServer server) {
        server.handle("MEDUSA_INFO", GamePlayers::profile);
    }

    static JsonObject profile(Map<String, String> params, int uid) {
        JsonObject answer = new JsonObject();
        if (uid <= 0) {
            answer.addProperty("dm_error", 604);
            answer.addProperty("error_msg", "session expired");
            return answer;
        }
        int asked;
        try {
            asked = Integer.parseInt(params.get("uids"));
        } catch (NumberFormatException e) {
            asked = uid;
        }
        JsonObject player = new JsonObject();
        player.addProperty("uid", asked);
        player.addProperty("nick", "Player" + asked);
        player.addProperty("sex", asked % 2);
        player.addProperty("portrait", "");
        JsonArray infos = new JsonArray();
        infos.add(player);
        answer.addProperty("dm_error", 0);
        answer.addProperty("error_msg", "");
        answer.add("infos", infos);
        return answer;
    }
}
