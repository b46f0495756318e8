/*
 * The photo-upload reply: Err and Msg from BaseResult plus "Items" as a list of image address
 * strings, null when the reply has no Items.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PhotoUploadResult extends BaseResult {

    /**
     * 上传后图片的地址，与上传的文件同序
     */
    @JsonProperty("Items")
    private List<String> photoList;

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }
}
