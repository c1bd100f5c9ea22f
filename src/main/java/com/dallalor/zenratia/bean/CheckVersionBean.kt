/*
 * Holds the result of a version check and passes it between components as a Parcelable.
 */
package com.dallalor.zenratia.bean

import android.os.Parcel
import android.os.Parcelable

// 检查版本更新的bean类
class CheckVersionBean() : Parcelable {

    var versionCode: String? = null//版本号
    var updateTip: String? = null// 版本的内容描述/更新提示
    var isForceUpdate //是否强制更新
            = 0
    var sourceSize // 包的大小
            = 0
    var source: String? = null// apk的下载地址
    var time // 更新时间
            : String? = null

    /**
     * Reads must follow writeToParcel exactly: four strings (versionCode, updateTip, source,
     * time), then the two ints, unlike the field order; changing one side alone shifts every later
     * value.
     */
    constructor(parcel: Parcel) : this() {
        versionCode = parcel.readString()
        updateTip = parcel.readString()
        source = parcel.readString()
        time = parcel.readString()
        isForceUpdate = parcel.readInt()
        sourceSize = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(versionCode)
        parcel.writeString(updateTip)
        parcel.writeString(source)
        parcel.writeString(time)
        parcel.writeInt(isForceUpdate)
        parcel.writeInt(sourceSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel rebuilds a bean through the Parcel constructor; newArray returns an array
     * of nulls of the given size.
     */
    companion object CREATOR : Parcelable.Creator<CheckVersionBean> {
        override fun createFromParcel(parcel: Parcel): CheckVersionBean {
            return CheckVersionBean(parcel)
        }

        override fun newArray(size: Int): Array<CheckVersionBean?> {
            return arrayOfNulls(size)
        }
    }


}
