/*
 * Holds ten string fields and passes them between Android components as a Parcelable.
 * writeToParcel writes each field in turn, and CREATOR rebuilds an object through the Parcel
 * constructor, which reads them back in the same order. A Parcel carries no field names, so the
 * two sequences must stay in step: adding, removing or reordering a field in only one place shifts
 * every later value into the wrong field.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdRegistInfo implements Parcelable {

    public String telephone;
    public String code;
    public String loginType;
    public String UID;
    public String QQID;
    public String userDeviceID;
    public String nickName;
    public String city;
    public String sex;
    public String portrait;


    public ThirdRegistInfo() {
    }


    /**
     * Strings are read by position, so a null written for a field comes back as null in the same
     * slot.
     */
    protected ThirdRegistInfo(Parcel in) {
        telephone = in.readString();
        code = in.readString();
        loginType = in.readString();
        UID = in.readString();
        QQID = in.readString();
        userDeviceID = in.readString();
        nickName = in.readString();
        city = in.readString();
        sex = in.readString();
        portrait = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(telephone);
        dest.writeString(code);
        dest.writeString(loginType);
        dest.writeString(UID);
        dest.writeString(QQID);
        dest.writeString(userDeviceID);
        dest.writeString(nickName);
        dest.writeString(city);
        dest.writeString(sex);
        dest.writeString(portrait);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThirdRegistInfo> CREATOR = new Parcelable.Creator<ThirdRegistInfo>() {
        @Override
        public ThirdRegistInfo createFromParcel(Parcel in) {
            return new ThirdRegistInfo(in);
        }

        @Override
        public ThirdRegistInfo[] newArray(int size) {
            return new ThirdRegistInfo[size];
        }
    };
}
