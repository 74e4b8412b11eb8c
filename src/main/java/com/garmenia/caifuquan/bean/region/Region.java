package com.garmenia.caifuquan.bean.region;

import java.util.ArrayList;

/**
 * Root of the region asset: {"province":[...]}.
 */
public class Region {
    private ArrayList<Province> province;

    public ArrayList<Province> getProvince() {
        return province;
    }
}
