package com.garmenia.caifuquan.bean.eventbus;

/**
 * Posted after a goods item was added to the cart.
 */
public class EventMsgAddCart {
    private final String goodsId;

    public EventMsgAddCart(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
