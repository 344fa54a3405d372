/*
 * Event posted with the saved crop file's path, which is passed to the TextHolder constructor and
 * also kept in filePath.
 */
package com.wellara.trivia.profile.event;

import com.wellara.trivia.profile.holder.TextHolder;

/**
 * 裁剪好的头像文件；是 TextHolder，所以资料页的 onEventMainThread(TextHolder) 也会收到
 */
public class PortraitSelectEvent extends TextHolder {
    public String filePath;

    public PortraitSelectEvent(String filePath) {
        super(filePath);
        this.filePath = filePath;
    }
}
