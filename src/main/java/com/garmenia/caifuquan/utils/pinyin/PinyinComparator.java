/*
 * Orders SortModel entries by their letters string. Equal letters compare as 0, and "#" sorts
 * after every other value; other values use String.compareTo.
 */
package com.garmenia.caifuquan.utils.pinyin;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
