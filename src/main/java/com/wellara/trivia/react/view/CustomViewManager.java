/*
 * Exposes a plain Android TextView to React Native under the name "CustomView". Its text, color
 * and size props are mapped onto the view, and the view is invalidated after each change so it
 * redraws.
 */
package com.wellara.trivia.react.view;

import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CustomViewManager extends SimpleViewManager<TextView> {

    @Override
    public String getName() {
        return "CustomView";
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }

    @ReactProp(name = "text")
    public void setText(TextView view, String content) {
        view.setText(content);
        view.invalidate();
    }

    @ReactProp(name = "color")
    public void setTextColor(TextView view,int color){
        view.setTextColor(color);
        view.invalidate();
    }

    /**
     * Overloads setText by parameter type. The "size" prop lands here and goes to setTextSize,
     * which reads the value in scaled-pixel units.
     */
    @ReactProp(name = "size")
    public void setText(TextView view, int size){
        view.setTextSize(size);
        view.invalidate();
    }
}
