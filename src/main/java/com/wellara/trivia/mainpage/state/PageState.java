/*
 * Process-wide holder of one boolean flag shared across pages; the single instance comes from the
 * nested Holder class, created on first access.
 */
package com.wellara.trivia.mainpage.state;

public class PageState {

    private static PageState instance = null;

    private boolean flag;

    private PageState() {


    }


    public static PageState getInstance() {

        if (instance == null) {
            instance = Holder.INSTANCE;
        }

        return instance;
    }


    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    private static class Holder {

        private static final PageState INSTANCE = new PageState();
    }
}
