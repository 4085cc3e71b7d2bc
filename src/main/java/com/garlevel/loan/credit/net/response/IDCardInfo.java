/*
 * Parcelable result of idCardOcr, holding the fields read from an ID card: name, gender,
 * nationality, birth date, number, address, age, portrait, issuer and validity dates. The birth
 * date is split into three string fields rather than one date value, and age is the only int.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardInfo implements Parcelable {

    public String name;
    public String gender;
    public String nationality;
    public String birthYear;
    public String birthMonth;
    public String birthDay;
    public String idcardNumber;
    public String address;
    public int age;
    public String portrait;

    public String issuedBy;
    public String validDateStart;
    public String validDateEnd;

    public IDCardInfo() {

    }

    /**
     * Reads the thirteen fields in the same order writeToParcel writes them; age, the only int, is
     * read between address and portrait.
     */
    public IDCardInfo(Parcel in) {
        name = in.readString();
        gender = in.readString();
        nationality = in.readString();
        birthYear = in.readString();
        birthMonth = in.readString();
        birthDay = in.readString();
        idcardNumber = in.readString();
        address = in.readString();
        age = in.readInt();
        portrait = in.readString();
        issuedBy = in.readString();
        validDateStart = in.readString();
        validDateEnd = in.readString();
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            return new IDCardInfo(in);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: a field inserted in one place but not the
     * other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(nationality);
        dest.writeString(birthYear);
        dest.writeString(birthMonth);
        dest.writeString(birthDay);
        dest.writeString(idcardNumber);
        dest.writeString(address);
        dest.writeInt(age);
        dest.writeString(portrait);
        dest.writeString(issuedBy);
        dest.writeString(validDateStart);
        dest.writeString(validDateEnd);
    }
}
