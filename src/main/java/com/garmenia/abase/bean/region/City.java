package com.garmenia.abase.bean.region;

import java.util.List;

/**
 * A city, or a district of a city (districts have no own district list).
 */
public class City {
    private String name;
    private List<City> district;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getDistrict() {
        return district;
    }
}
