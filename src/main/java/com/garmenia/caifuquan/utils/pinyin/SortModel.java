package com.garmenia.caifuquan.utils.pinyin;

import android.text.TextUtils;

import com.garmenia.abase.bean.UserBean;

/** A contact in the sorted chat/contact lists, with its unread count. */
public class SortModel extends UserBean {
    private int hasNewMessage;

    /** The upper-case first letter of the shown name (remark, else name) when it is A-Z, else "#". */
    public String getLetters() {
        String shown = !TextUtils.isEmpty(getRemark()) ? getRemark() : getName();
        if (!TextUtils.isEmpty(shown)) {
            char c = Character.toUpperCase(shown.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    public int getHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(int hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }
}
