/*
 * Keeps a process-wide emoji set. initEmotionFunction splits the name list into panel pages once.
 * getExpressionString scans text for bracketed codes and replaces each known one with an image
 * span. addFace builds the span for a single code. Every face uses the same drawable, so faces
 * differ only in their text.
 */
package cn.xiaoneng.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji set: the panel's pages (20 faces and a delete key each) and the conversion of "[name]"
 * codes in a text to pictures. The app ships one face picture, which all faces share.
 */
public class XNEmotion {

    private static final String[] NAMES = {"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
            "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐", "偷笑", "可爱", "白眼", "傲慢",
            "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵", "奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅",
            "敲打", "再见"};
    private static final int PAGE_SIZE = 20;
    /**
     * Matches one to four non-bracket characters between [ and ], for example "[微笑]"; a name
     * longer than four characters could never match.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    private static XNEmotion instance;

    public List<List<ChatEmojiBody>> emojiLists = new ArrayList<>();

    public static synchronized XNEmotion getInstance() {
        if (instance == null) {
            instance = new XNEmotion();
        }
        return instance;
    }

    public void initEmotionFunction(Context context) {
        // Pages are built only once; later calls, with any context, return at once.
        if (!emojiLists.isEmpty()) {
            return;
        }
        // With 40 names and PAGE_SIZE 20, this makes two pages, each with 20 faces followed by a
        // delete key, so 21 cells per page.
        for (int start = 0; start < NAMES.length; start += PAGE_SIZE) {
            List<ChatEmojiBody> page = new ArrayList<>();
            for (int i = start; i < Math.min(start + PAGE_SIZE, NAMES.length); i++) {
                page.add(new ChatEmojiBody(R.drawable.nt_chat_face2, "[" + NAMES[i] + "]"));
            }
            page.add(new ChatEmojiBody(R.drawable.nt_emoji_del_icon, ""));
            emojiLists.add(page);
        }
    }

    /**
     * The text with every known "[name]" code shown as its picture.
     */
    public SpannableStringBuilder getExpressionString(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            // Bracketed text that is not in NAMES, such as "[abc]", stays plain text.
            if (isFace(m.group())) {
                // A drawable is loaded for each match, so a text with three codes loads three
                // drawables.
                builder.setSpan(new ImageSpan(faceDrawable(context, R.drawable.nt_chat_face2)), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * The code of one face as a picture, for the input box.
     */
    public static SpannableString addFace(Context context, int id, String character) {
        // The text is still the code itself, so the string reads "[name]" while the span shows the
        // picture.
        SpannableString s = new SpannableString(character);
        s.setSpan(new ImageSpan(faceDrawable(context, id)), 0, character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Linear scan over all names; code is the whole match, brackets included.
     */
    private static boolean isFace(String code) {
        for (String name : NAMES) {
            if (code.equals("[" + name + "]")) {
                return true;
            }
        }
        return false;
    }

    private static Drawable faceDrawable(Context context, int id) {
        Drawable d = ContextCompat.getDrawable(context, id);
        // Faces are 20 dp square, smaller than the 30 dp panel cells; at density 3.0 that is 60
        // pixels.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        d.setBounds(0, 0, size, size);
        return d;
    }
}
