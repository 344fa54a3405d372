/*
 * Wraps one HqTextContentModel; loadText delivers this type as its result.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * 金手指需要提示的地方的文字说明
 */
public class HqTextModel extends BaseModel {
    public HqTextContentModel content;
}
