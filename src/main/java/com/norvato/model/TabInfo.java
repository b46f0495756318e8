/*
 * A navigation tab whose id, name and screen class are fixed by the constructor; there is no
 * getter for the id.
 */
package com.norvato.model;

/**
 * 导航页的一个标签：id、标题和对应的Fragment类
 */
public class TabInfo {

    /**
     * 标签id
     */
    private int id;
    private String name;
    private Class<?> clss;

    public TabInfo(int id, String name, Class<?> clss) {
        this.id = id;
        this.name = name;
        this.clss = clss;
    }

    public String getName() {
        return name;
    }

    public Class<?> getClss() {
        return clss;
    }
}
