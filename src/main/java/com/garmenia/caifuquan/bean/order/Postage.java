/*
 * Read-only pair of a postage amount, held as a double, and its id.
 */
package com.garmenia.caifuquan.bean.order;

public class Postage {
    private double postage;
    private String id;

    public double getPostage() {
        return postage;
    }

    public String getId() {
        return id;
    }
}
