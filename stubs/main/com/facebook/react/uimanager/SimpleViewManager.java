// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): a view manager whose views have no React children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
