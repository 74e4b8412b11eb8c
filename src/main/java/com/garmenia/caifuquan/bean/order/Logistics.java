package com.garmenia.caifuquan.bean.order;

import java.util.List;

/**
 * Answer of the parcel-tracking service.
 */
public class Logistics {
    private List<LogisticsItem> data;

    public List<LogisticsItem> getData() {
        return data;
    }
}
