package com.garmenia.caifuquan.bean;

/**
 * The user's share page and what sharing it posts.
 */
public class ShareBean {
    private String url;
    private ShareInfo share_infos;

    public String getUrl() {
        return url;
    }

    public ShareInfo getShare_infos() {
        return share_infos;
    }
}
