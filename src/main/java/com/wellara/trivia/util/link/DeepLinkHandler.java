/*
 * Contract for one deep-link route: its name and aliases become DeepLinkRouter map keys, and
 * handle runs it.
 */
package com.wellara.trivia.util.link;

import android.app.Activity;
import android.net.Uri;

public interface DeepLinkHandler {

    /**
     * 返回处理器名称，一个字符串标识路由映射
     */
    String getName();

    /**
     * 返回处理器别名，一个字符串标识路由映射
     */
    String[] getAliases();

    /**
     * 处理DeepLink路由请求
     */
    void handle(Activity activity, Uri uri);
}
