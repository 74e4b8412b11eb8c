package com.garmenia.caifuquan.bean;

/**
 * A shop in the nearby/search list; distance in metres (none when the user has no position).
 */
public class NearBean {
    private String id;
    private String name;
    private String avatar;
    private String label;
    private String address;
    private Double distance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public Double getDistance() {
        return distance;
    }
}
