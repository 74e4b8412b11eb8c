/*
 * Mutable holder of one share's four text values; each field has a getter and a setter, so code
 * can build an instance by hand or change one it received before using it.
 */
package com.garmenia.caifuquan.bean;

/**
 * Content of one share: title, text (stitle), image URL and link.
 */
public class ShareInfo {
    private String title;
    private String stitle;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStitle() {
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
