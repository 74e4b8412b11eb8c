/*
 * Industry entry holding a name (content) and a code, both text. It can be built by hand through
 * the empty constructor and the setters, or rebuilt from a Parcel.
 */
package com.garmenia.caifuquan.bean.mcc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An industry: its name (content) and merchant category code.
 */
public class SecondType implements Parcelable {
    private String content;
    private String code;

    public SecondType() {
    }

    /**
     * Reads content and then code, the order writeToParcel writes them; swapping either side
     * silently swaps the two values.
     */
    protected SecondType(Parcel in) {
        content = in.readString();
        code = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this static CREATOR; IndustryType's parcel constructor also
     * passes it to readTypedList to rebuild its subtype list.
     */
    public static final Creator<SecondType> CREATOR = new Creator<SecondType>() {
        @Override
        public SecondType createFromParcel(Parcel in) {
            return new SecondType(in);
        }

        @Override
        public SecondType[] newArray(int size) {
            return new SecondType[size];
        }
    };
}
