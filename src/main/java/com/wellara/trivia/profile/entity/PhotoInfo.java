/*
 * Plain holder for one image: its media id, used as a thumbnail id, its file path, and a
 * take-picture flag.
 */
package com.wellara.trivia.profile.entity;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class PhotoInfo implements ProguardKeep {
    public int thumbnailId;
    public String path;
    public boolean isTakePicture = false;

    public PhotoInfo() {
    }

    public PhotoInfo(int thumbnailId, String path) {
        this.thumbnailId = thumbnailId;
        this.path = path;
    }
}
