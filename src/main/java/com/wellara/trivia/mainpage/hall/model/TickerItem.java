/*
 * Represents one banner entry with title, image and link strings behind getters and setters. It
 * defines value equality over all three, so two entries with the same strings compare equal and
 * hash alike.
 */
package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.network.BaseModel;

public class TickerItem extends BaseModel{

    private String title;

    private String image;

    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TickerItem)) return false;

        TickerItem that = (TickerItem) o;

        // Each field is compared null-safely: two nulls match, a null and a non-null do not, and
        // otherwise String.equals decides.
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null)
            return false;
        if (getImage() != null ? !getImage().equals(that.getImage()) : that.getImage() != null)
            return false;
        return getLink() != null ? getLink().equals(that.getLink()) : that.getLink() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, with the usual 31 multiplier and null counted
        // as 0; all-null fields give 0. The setters change these fields, so changing one after the
        // item is stored in a hash set moves its hash.
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getImage() != null ? getImage().hashCode() : 0);
        result = 31 * result + (getLink() != null ? getLink().hashCode() : 0);
        return result;
    }
}
