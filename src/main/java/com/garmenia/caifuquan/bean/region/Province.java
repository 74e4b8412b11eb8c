/*
 * Top node of the region tree: name and id can be set, while the city list, whose cities may hold
 * their own districts, is read-only.
 */
package com.garmenia.caifuquan.bean.region;

import java.util.List;

public class Province {
    private String name;
    private String id;
    private List<City> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<City> getCity() {
        return city;
    }
}
