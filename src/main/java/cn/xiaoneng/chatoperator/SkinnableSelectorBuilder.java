/*
 * Builds a StateListDrawable from drawable resource ids, loading each drawable through
 * XNThemeManager. A builder is created only by the static normal() factory, the optional state
 * setters chain on that same builder, and build() assembles the states in a fixed priority order.
 */
package cn.xiaoneng.chatoperator;

import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;

import cn.xiaoneng.utils.common.XNThemeManager;

public class SkinnableSelectorBuilder {
    /**
     * A resource id of 0 means unset for every field; normal must be non-zero for build to return
     * a drawable.
     */
    private int normal;
    private int pressed;
    private int selected;
    private int checked;
    private int focused;

    /**
     * Private so that every builder starts from normal().
     */
    private SkinnableSelectorBuilder() {
    }

    public static SkinnableSelectorBuilder normal(@DrawableRes int drawableResId){
        SkinnableSelectorBuilder builder = new SkinnableSelectorBuilder();
        builder.normal = drawableResId;
        return builder;
    }

    public SkinnableSelectorBuilder pressed(@DrawableRes int drawableResId){
        pressed = drawableResId;
        return this;
    }

    public SkinnableSelectorBuilder selected(@DrawableRes int drawableResId){
        selected = drawableResId;
        return this;
    }

    public SkinnableSelectorBuilder checked(@DrawableRes int drawableResId){
        checked = drawableResId;
        return this;
    }

    public SkinnableSelectorBuilder focused(@DrawableRes int drawableResId){
        focused = drawableResId;
        return this;
    }

    public StateListDrawable build(){
        // Without a normal drawable there is no fallback state, so null is returned.
        if(normal == 0) return null;
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the order sets priority: a view
        // that is both pressed and selected shows the pressed drawable.
        if(pressed != 0) drawable.addState(new int[]{android.R.attr.state_pressed}, XNThemeManager.getDrawable(pressed));
        if(selected != 0) drawable.addState(new int[]{android.R.attr.state_selected}, XNThemeManager.getDrawable(selected));
        if(checked != 0) drawable.addState(new int[]{android.R.attr.state_checked}, XNThemeManager.getDrawable(checked));
        if(focused != 0) drawable.addState(new int[]{android.R.attr.state_focused}, XNThemeManager.getDrawable(focused));
        // The empty state set matches any state, so normal goes last as the fallback; added
        // earlier, it would hide every state after it.
        drawable.addState(new int[]{}, XNThemeManager.getDrawable(normal));
        return drawable;
    }
}
