/*
 * Industry group that Android can pass between components in a Parcel. writeToParcel writes type
 * and then the subtype list, and the parcel constructor reads them back in that same order, so the
 * two must always change together.
 */
package com.garmenia.caifuquan.bean.mcc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An industry group (type) with its industries (subtype).
 */
public class IndustryType implements Parcelable {
    private String type;
    private List<SecondType> subtype;

    public String getType() {
        return type;
    }

    public List<SecondType> getSubtype() {
        return subtype;
    }

    protected IndustryType(Parcel in) {
        type = in.readString();
        // A fresh list is handed to readTypedList, so after unparcelling subtype is never null,
        // even for a group that has no entries.
        subtype = new ArrayList<>();
        in.readTypedList(subtype, SecondType.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeTypedList(subtype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IndustryType> CREATOR = new Creator<IndustryType>() {
        @Override
        public IndustryType createFromParcel(Parcel in) {
            return new IndustryType(in);
        }

        @Override
        public IndustryType[] newArray(int size) {
            return new IndustryType[size];
        }
    };
}
