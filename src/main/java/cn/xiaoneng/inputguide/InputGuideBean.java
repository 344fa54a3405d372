/*
 * Immutable holder that pairs the typed keyword with the suggestion strings found for it; the list
 * is stored and returned as given, not copied.
 */
package cn.xiaoneng.inputguide;

import java.util.List;

/**
 * The suggestions found for what the visitor typed.
 */
public class InputGuideBean {

    private final String keyword;
    private final List<String> guideList;

    public InputGuideBean(String keyword, List<String> guideList) {
        this.keyword = keyword;
        this.guideList = guideList;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<String> getGuideList() {
        return guideList;
    }
}
