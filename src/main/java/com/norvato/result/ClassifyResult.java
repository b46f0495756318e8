/*
 * The category-list reply: Err and Msg from BaseResult plus "Items" read into ClassifyInfo
 * objects, with the list null when the key is missing.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.ClassifyInfo;

import java.util.List;

public class ClassifyResult extends BaseResult {

    /**
     * 分类列表
     */
    @JsonProperty("Items")
    private List<ClassifyInfo> classifyInfos;

    public List<ClassifyInfo> getClassifyInfos() {
        return classifyInfos;
    }

    public void setClassifyInfos(List<ClassifyInfo> classifyInfos) {
        this.classifyInfos = classifyInfos;
    }
}
