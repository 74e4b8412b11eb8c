package com.garmenia.caifuquan.bean.eventbus;

/**
 * Posted after the user logged in (or bound an account).
 */
public class EventMsgLogin {
}
