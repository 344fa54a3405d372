/*
 * Rewrites each supplementary code point as [e]hex[/e] and turns such codes back into characters.
 */
package cn.xiaoneng.uiview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone emoji (characters outside the basic plane) travel as "[e]1f600[/e]": encode before
 * sending, decode before showing.
 */
public class NPhoneEmoji {

    /**
     * Five or six hex digits cover supplementary code points (0x10000 to 0x10FFFF); codes with
     * fewer digits stay as text.
     */
    private static final Pattern CODE = Pattern.compile("\\[e\\]([0-9a-fA-F]{5,6})\\[/e\\]");

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Example: U+1F600 becomes [e]1f600[/e]; toHexString writes lowercase digits.
            if (Character.isSupplementaryCodePoint(cp)) {
                sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
            } else {
                sb.appendCodePoint(cp);
            }
            // Steps by two chars over a surrogate pair so the pair is consumed whole.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int cp = Integer.parseInt(m.group(1), 16);
            // A code above 0x10FFFF, such as ffffff, is invalid, so the matched text stays as it
            // is.
            String replacement = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
