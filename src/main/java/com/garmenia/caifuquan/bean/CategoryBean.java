package com.garmenia.caifuquan.bean;

import java.util.List;

/**
 * A home category block: its banner image, title, icon and goods.
 */
public class CategoryBean {
    private CategoryImage image;
    private String category;
    private String icon;
    private List<CategoryItem> list;

    public CategoryImage getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public List<CategoryItem> getList() {
        return list;
    }
}
