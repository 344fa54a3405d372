/*
 * Plain holder for one group of images: a display name, a picture count, a cover image id and
 * path, a selection flag, and the list of its photos.
 */
package com.wellara.trivia.profile.entity;

import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;

public class PhotoAlbum implements ProguardKeep {
    public int count;
    public String path;
    public int thumbnailId;
    public boolean isChosen = false;
    public ArrayList<PhotoInfo> photoList = new ArrayList<>();
    public String name;

    public PhotoAlbum() {
    }

    public PhotoAlbum(String name) {
        this.name = name;
    }
}
