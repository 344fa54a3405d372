package cn.xiaoneng.emoji;

/**
 * One key of the emoji panel: its drawable and the text it stands for ("[微笑]").
 */
public class ChatEmojiBody {

    private final int id;
    private final String character;

    public ChatEmojiBody(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
