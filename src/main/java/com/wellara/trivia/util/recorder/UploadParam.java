/*
 * Upload batch holding file entries, the uploader's uid and a source marker. The uid is read from
 * UserManager at construction. Equality and hashing depend only on the first entry's base64 field.
 */
package com.wellara.trivia.util.recorder;

import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class UploadParam implements Serializable {
    public static final String FROM_LOCAL = "1";
    public String uid;
    public String title;
    public String duration;
    public List<UploadFileEntity> entityList;

    public String fileFrom; // 文件来源：1 本端


    public UploadParam(String fileFrom) {

        this.fileFrom = fileFrom;
        uid = String.valueOf(UserManager.getInstance().getUid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadParam that = (UploadParam) o;
        //以第一个文件作为唯一标示
        if (CollectionUtils.isEmpty(entityList) || CollectionUtils.isEmpty(that.entityList))
            return false;

        // Two params with an empty list, or whose first base64 is null, are never equal, even when
        // their data matches. Only the same object passes then, through the identity check.
        return (entityList.get(0).base64 != null ?
                entityList.get(0).base64.equals(that.entityList.get(0).base64) :
                false);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: an empty list or a null first base64 hashes to 0.
        return !CollectionUtils.isEmpty(entityList) ? (entityList.get(0).base64 != null ? entityList.get(0).base64.hashCode() : 0) : 0;
    }
}
