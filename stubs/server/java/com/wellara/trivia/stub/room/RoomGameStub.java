/*
 * Stand-in for the answering game's server side: standing, revive cards, answers and their results, own bonus and
 * texts. Test-scope only; the scripted game it judges is the room file stubs/server/data/room/LIVEID.json.
 */
package com.wellara.trivia.stub.room;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.trivia.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the TRIVIA_GAME_* url keys from what each user did. The room file's "game" object gives
 * "revive_cards" (each player's cards at the start, default 1) and "texts" (TRIVIA_GAME_TEXT content by type,
 * then by serial_num); the correct answer of a question is the first "answer" of the script's "hq_answer" message
 * with its game_id and serial_num, and the bonus is the last "hq_money" bonus_avg of the game.
 * <p>
 * A player starts with perm_new "1". ANSWER_RESULT judges the answer the player submitted for that question:
 * right "1" when it is the correct one, "2" when none or "N" (time over) was sent, else "0". A player who is not
 * right uses a revive card if one is left (use_revive_card "1", stays "1"), else is out and watches (perm_new "4").
 * A result is judged once; asking again gives the same answer.
 */
public final class RoomGameStub {
    public static final String PERMISSION = "TRIVIA_GAME_ANSWER_PERMISSION";
    public static final String CARD_NUM = "TRIVIA_GAME_REVIVE_CARD_NUM";
    public static final String ANSWER = "TRIVIA_GAME_ANSWER_QUESTION";
    public static final String RESULT = "TRIVIA_GAME_ANSWER_RESULT";
    public static final String MY_BONUS = "TRIVIA_GAME_MY_BONUS";
    public static final String TEXT = "TRIVIA_GAME_TEXT";

    private final File roomDir;
    /** A player's standing in one game, by uid|game_id. */
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    /** The live a game is played in, learned from the calls that name both. */
    private final Map<String, String> gameLives = new ConcurrentHashMap<>();

    private static final class Player {
        String perm = "1";
        int cards;
        int totalCards;
        /** Submitted answer by serial_num. */
        final Map<String, String> answers = new ConcurrentHashMap<>();
        /** Judged results by serial_num. */
        final Map<String, JsonObject> results = new ConcurrentHashMap<>();
    }

    private RoomGameStub(File dataDir) {
        roomDir = new File(dataDir, "room");
    }

    /** Makes server answer the game keys by this stand-in, judging against the room files under dataDir/room. */
    public static RoomGameStub register(StubServer server, File dataDir) {
        RoomGameStub game = new RoomGameStub(dataDir);
        server.handle(PERMISSION, game::permission);
        server.handle(CARD_NUM, game::cardNum);
        server.handle(ANSWER, game::answer);
        server.handle(RESULT, game::result);
        server.handle(MY_BONUS, game::myBonus);
        server.handle(TEXT, game::text);
        return game;
    }

    private JsonObject permission(Map<String, String> params, int uid) {
        if (uid == 0) {
            return error(604, "session expired");
        }
        Player player = player(uid, params);
        JsonObject answer = error(0, "");
        answer.addProperty("permission", player.perm);
        answer.addProperty("perm_new", player.perm);
        return answer;
    }

    private JsonObject cardNum(Map<String, String> params, int uid) {
        if (uid == 0) {
            return error(604, "session expired");
        }
        Player player = player(uid, params);
        JsonObject answer = error(0, "");
        answer.addProperty("total", String.valueOf(player.totalCards));
        answer.addProperty("available", String.valueOf(player.cards));
        return answer;
    }

    private JsonObject answer(Map<String, String> params, int uid) {
        if (uid == 0) {
            return error(604, "session expired");
        }
        Player player = player(uid, params);
        String serial = String.valueOf(params.get("serial_num"));
        String answerId = params.get("answer_id");
        // The first answer to a question counts.
        if (answerId != null && !player.results.containsKey(serial)) {
            player.answers.putIfAbsent(serial, answerId);
        }
        return error(0, "");
    }

    private synchronized JsonObject result(Map<String, String> params, int uid) {
        if (uid == 0) {
            return error(604, "session expired");
        }
        Player player = player(uid, params);
        String serial = String.valueOf(params.get("serial_num"));
        JsonObject result = player.results.get(serial);
        if (result == null) {
            String own = player.answers.get(serial);
            String correct = correctAnswer(gameLives.get(params.get("game_id")), params.get("game_id"), serial);
            String right = own == null || "N".equals(own) ? "2" : own.equals(correct) ? "1" : "0";
            boolean useCard = false;
            if ("1".equals(player.perm) && !"1".equals(right)) {
                if (player.cards > 0) {
                    player.cards--;
                    useCard = true;
                } else {
                    player.perm = "4";
                }
            }
            result = new JsonObject();
            result.addProperty("right", right);
            JsonArray ownAnswer = new JsonArray();
            if (own != null) {
                ownAnswer.add(own);
            }
            result.add("own_answer", ownAnswer);
            result.addProperty("perm_new", player.perm);
            result.addProperty("permission", player.perm);
            result.addProperty("serial_num", serial);
            result.addProperty("use_revive_card", useCard ? "1" : "0");
            result.addProperty("revive_card_num", String.valueOf(player.cards));
            player.results.put(serial, result);
        }
        JsonObject answer = error(0, "");
        answer.add("result", result.deepCopy());
        return answer;
    }

    private JsonObject myBonus(Map<String, String> params, int uid) {
        if (uid == 0) {
            return error(604, "session expired");
        }
        String gameId = params.get("game_id");
        Player player = player(uid, params);
        double bonus = 0;
        JsonObject money = lastMessage(gameLives.get(gameId), gameId, "hq_money");
        if ("1".equals(player.perm) && money != null && money.has("bonus_avg")) {
            bonus = Double.parseDouble(money.get("bonus_avg").getAsString());
        }
        JsonObject answer = error(0, "");
        answer.addProperty("game_id", gameId);
        answer.addProperty("bonus", bonus);
        answer.addProperty("withdraw_url", "");
        answer.addProperty("delay_time", 0);
        return answer;
    }

    private JsonObject text(Map<String, String> params, int uid) {
        JsonObject game = game(gameLives.get(params.get("game_id")));
        JsonObject content = new JsonObject();
        String type = String.valueOf(params.get("type"));
        if (game != null && game.has("texts") && game.getAsJsonObject("texts").has(type)
                && game.getAsJsonObject("texts").getAsJsonObject(type).has(String.valueOf(params.get("serial_num")))) {
            content = game.getAsJsonObject("texts").getAsJsonObject(type).getAsJsonObject(params.get("serial_num"));
        }
        JsonObject answer = error(0, "");
        answer.add("content", content);
        return answer;
    }

    private Player player(int uid, Map<String, String> params) {
        String gameId = String.valueOf(params.get("game_id"));
        if (params.get("liveid") != null) {
            gameLives.put(gameId, params.get("liveid"));
        }
        return players.computeIfAbsent(uid + "|" + gameId, key -> {
            Player player = new Player();
            JsonObject game = game(gameLives.get(gameId));
            player.cards = game != null && game.has("revive_cards") ? game.get("revive_cards").getAsInt() : 1;
            player.totalCards = player.cards;
            return player;
        });
    }

    private String correctAnswer(String liveId, String gameId, String serial) {
        for (JsonObject item : messages(liveId, gameId, "hq_answer")) {
            JsonObject question = item.getAsJsonObject("question");
            if (question != null && serial.equals(question.get("serial_num").getAsString()) && question.has("answer")) {
                return question.getAsJsonArray("answer").get(0).getAsString();
            }
        }
        return null;
    }

    private JsonObject lastMessage(String liveId, String gameId, String tp) {
        JsonObject last = null;
        for (JsonObject item : messages(liveId, gameId, tp)) {
            last = item;
        }
        return last;
    }

    /** The script's ms entries of type tp for gameId, in play order. */
    private List<JsonObject> messages(String liveId, String gameId, String tp) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject room = room(liveId);
        if (room == null || !room.has("play")) {
            return found;
        }
        for (JsonElement step : room.getAsJsonArray("play")) {
            JsonObject message = step.getAsJsonObject().getAsJsonObject("message");
            if (message == null || !message.has("ms")) {
                continue;
            }
            for (JsonElement element : message.getAsJsonArray("ms")) {
                JsonObject item = element.getAsJsonObject();
                if (tp.equals(item.has("tp") ? item.get("tp").getAsString() : null)
                        && (gameId == null || !item.has("game_id") || gameId.equals(item.get("game_id").getAsString()))) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    private JsonObject game(String liveId) {
        JsonObject room = room(liveId);
        return room != null && room.has("game") ? room.getAsJsonObject("game") : null;
    }

    private JsonObject room(String liveId) {
        File file = new File(roomDir, liveId + ".json");
        if (liveId == null || !file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("dm_error", code);
        answer.addProperty("error_msg", message);
        return answer;
    }
}
