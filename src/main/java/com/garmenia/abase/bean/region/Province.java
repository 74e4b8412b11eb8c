/*
 * A province read from the region asset: its name and its cities, each of which may hold
 * districts.
 */
package com.garmenia.abase.bean.region;

import java.util.List;

public class Province {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCity() {
        return city;
    }
}
