/*
 * Carries the settings for opening a paper between Android components as a Parcelable. It holds
 * fourteen mutable fields with defaults. writeToParcel flattens them into a Parcel, and the Parcel
 * constructor reads them back when CREATOR rebuilds the object.
 */
package com.dallalor.zenratia.ui.paper

import android.os.Parcel
import android.os.Parcelable

class PaperMainBean() : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, not in declaration order;
     * useTime and allowExpNum come last, after noteID. Any field added or moved must change both
     * methods together, or every later value shifts into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        doType = parcel.readInt()
        paperType = parcel.readString()
        paperID = parcel.readString()
        paperMold = parcel.readString()
        exerciseType = parcel.readInt()
        knowledge = parcel.readString()
        knowledgeName = parcel.readString()
        province = parcel.readString()
        course = parcel.readString()
        cardID = parcel.readString()
        parseErr = parcel.readInt()
        noteID = parcel.readString()
        useTime = parcel.readInt()
        allowExpNum = parcel.readInt()
    }

    var doType = 0
    var paperType: String? = null
    var paperID: String? = null// 试卷ID
    var paperMold: String? = null
    var exerciseType: Int = 0
    /**
     * Defaults to -1 rather than 0, and a Parcel round trip keeps whatever value was written, so
     * an unset bean still arrives with -1.
     */
    var useTime: Int = -1
    var knowledge: String? = null
    var knowledgeName: String? = null
    var province: String? = null// 省份
    var course: String? = null// 科目
    var cardID: String? = null// 答题卡Id
    var allowExpNum: Int = 0
    var parseErr: Int = 0

    var noteID: String? = null// 试卷笔记id

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(doType)
        parcel.writeString(paperType)
        parcel.writeString(paperID)
        parcel.writeString(paperMold)
        parcel.writeInt(exerciseType)
        parcel.writeString(knowledge)
        parcel.writeString(knowledgeName)
        parcel.writeString(province)
        parcel.writeString(course)
        parcel.writeString(cardID)
        parcel.writeInt(parseErr)
        parcel.writeString(noteID)
        parcel.writeInt(useTime)
        parcel.writeInt(allowExpNum)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Android framework finds it when unparcelling. newArray
     * returns nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<PaperMainBean> {
        override fun createFromParcel(parcel: Parcel): PaperMainBean {
            return PaperMainBean(parcel)
        }

        override fun newArray(size: Int): Array<PaperMainBean?> {
            return arrayOfNulls(size)
        }
    }
}
