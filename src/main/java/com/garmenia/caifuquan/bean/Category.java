package com.garmenia.caifuquan.bean;

import java.util.List;

/**
 * A goods category; sub_list holds the children of a second-level group. flag 1 marks a heading
 * row built by the app.
 */
public class Category {
    private String id;
    private String code;
    private String picture;
    private String name;
    private int flag;
    private List<Category> sub_list;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<Category> getSub_list() {
        return sub_list;
    }
}
