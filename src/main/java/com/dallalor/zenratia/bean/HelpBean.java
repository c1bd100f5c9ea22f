/*
 * Parcelable title and content pair, so help entries can be passed between Android components.
 * writeToParcel writes the two strings, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpBean implements Parcelable {


    /**
     * quTitle : 详情
     * quContent : zxdhs
     */

    public String quTitle;
    public String quContent;

    public HelpBean() {
    }

    protected HelpBean(Parcel in) {
        // Reads must follow writeToParcel's order, title then content; reordering either side
        // swaps the two fields.
        quTitle = in.readString();
        quContent = in.readString();
    }

    public static final Creator<HelpBean> CREATOR = new Creator<HelpBean>() {
        @Override
        public HelpBean createFromParcel(Parcel in) {
            return new HelpBean(in);
        }

        @Override
        public HelpBean[] newArray(int size) {
            return new HelpBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(quTitle);
        parcel.writeString(quContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
