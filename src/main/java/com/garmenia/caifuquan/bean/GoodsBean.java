/*
 * Holds the detail of one goods item as received, plus a second group of fields for the buyer's
 * selection that only code sets. The received lists (picture, cmmts, spec) are read-only and may
 * be null when absent. The selection fields start as null or 0 until their setters run.
 */
package com.garmenia.caifuquan.bean;

import java.util.List;

/**
 * Goods detail. spec lists the specs the buyer picks from; count, specid, specPrice and
 * specWPrice hold the buyer's choice (filled by the buy dialog).
 */
public class GoodsBean {
    private String id;
    private String name;
    private String price;
    private String tprice;
    private String wprice;
    private String mprice;
    private String sales;
    private String ctcount;
    private String avgct;
    private String isprom;
    private String minfo;
    private String url;
    private String share_url;
    /**
     * An int with a setter, so the screen can update it locally after a save or removal without
     * reloading.
     */
    private int collected;
    private List<AvaterBean> picture;
    private List<CommentBean> cmmts;
    private List<Spec> spec;

    /**
     * Starts at 0 until set, so callers must not assume a quantity of at least 1.
     */
    private int count;
    /**
     * Holds the chosen values as BackSpeci objects; it is null until set.
     */
    private List<BackSpeci> specid;
    /**
     * Both selection prices are strings with no link to price or wprice; they stay null until set.
     */
    private String specPrice;
    private String specWPrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTprice() {
        return tprice;
    }

    public String getWprice() {
        return wprice;
    }

    public String getMprice() {
        return mprice;
    }

    public String getSales() {
        return sales;
    }

    public String getCtcount() {
        return ctcount;
    }

    public String getAvgct() {
        return avgct;
    }

    public String getIsprom() {
        return isprom;
    }

    public String getMinfo() {
        return minfo;
    }

    public String getUrl() {
        return url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public List<AvaterBean> getPicture() {
        return picture;
    }

    public List<CommentBean> getCmmts() {
        return cmmts;
    }

    public List<Spec> getSpec() {
        return spec;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<BackSpeci> getSpecid() {
        return specid;
    }

    public void setSpecid(List<BackSpeci> specid) {
        this.specid = specid;
    }

    public String getSpecPrice() {
        return specPrice;
    }

    public void setSpecPrice(String specPrice) {
        this.specPrice = specPrice;
    }

    public String getSpecWPrice() {
        return specWPrice;
    }

    public void setSpecWPrice(String specWPrice) {
        this.specWPrice = specWPrice;
    }

    /**
     * A spec (e.g. 颜色) and its values.
     */
    public static class Spec {
        /**
         * Null when the spec comes without values, so callers must check before iterating.
         */
        private String name;
        private List<SpecValue> values;

        public String getName() {
            return name;
        }

        public List<SpecValue> getValues() {
            return values;
        }
    }

    /**
     * One value of a spec.
     */
    public static class SpecValue {
        /**
         * The id that identifies this value, as opposed to its display text.
         */
        private String specid;
        private String value;

        public String getSpecid() {
            return specid;
        }

        public String getValue() {
            return value;
        }
    }
}
