package com.garmenia.caifuquan.bean.mcc;

import java.util.ArrayList;

/**
 * Root of the industry type asset.
 */
public class MianType {
    private ArrayList<IndustryType> subtype;

    public ArrayList<IndustryType> getSubtype() {
        return subtype;
    }
}
