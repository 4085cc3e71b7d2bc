/*
 * Represents one selectable use, a key with its text, along with the inherited id and checked
 * flag, and moves all four through a Parcel.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UseSelectInfo extends BaseSelectInfo implements Parcelable {
    public String key;
    public String use;

    public UseSelectInfo(){

    }

    /**
     * Reads id, then checked as one byte where any nonzero value means true, then key and use,
     * matching writeToParcel's order.
     */
    public UseSelectInfo(Parcel in) {
        id = in.readInt();
        checked = in.readByte() != 0;
        key = in.readString();
        use = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(key);
        dest.writeString(use);
    }

    public static final Creator<UseSelectInfo> CREATOR = new Creator<UseSelectInfo>() {
        @Override
        public UseSelectInfo createFromParcel(Parcel in) {
            return new UseSelectInfo(in);
        }

        @Override
        public UseSelectInfo[] newArray(int size) {
            return new UseSelectInfo[size];
        }
    };
}
