/*
 * One tracking step: its description (content) and its time, both as text.
 */
package com.garmenia.caifuquan.bean.order;

public class LogisticsItem {
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
