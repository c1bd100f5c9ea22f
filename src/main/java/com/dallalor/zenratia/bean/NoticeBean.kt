/*
 * Holds one notice or message item and passes it between components as a Parcelable, with a
 * checked flag used for selection.
 */
package com.dallalor.zenratia.bean

import android.os.Parcel
import android.os.Parcelable

class NoticeBean() : Parcelable {
    var noticeID: String? = null//推送id
    var optType: String? = null//1带链接的推送，2课程描述推送，3活动通知推送
    var noticeTitle: String? = null//推送内容或标题
    var noticeContent: String? = null//推送内容或标题
    var publishTime: String? = null//通知发布时间(yyyy-MM-dd HH:mm:ss)
    var type: String? = null//类型：0 我的消息，1 系统通知
    /**
     * checked is not written to the parcel, so a copy rebuilt from a Parcel always starts with
     * checked false.
     */
    var checked //是否选中
            = false
    var isRead //是否已读，0：未读，1：已读
            : Int = 0

    /**
     * Reads six strings and then isRead in the order writeToParcel writes them; the two must be
     * changed together.
     */
    constructor(parcel: Parcel) : this() {
        noticeID = parcel.readString()
        optType = parcel.readString()
        noticeTitle = parcel.readString()
        noticeContent = parcel.readString()
        publishTime = parcel.readString()
        type = parcel.readString()
        isRead = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noticeID)
        parcel.writeString(optType)
        parcel.writeString(noticeTitle)
        parcel.writeString(noticeContent)
        parcel.writeString(publishTime)
        parcel.writeString(type)
        parcel.writeInt(isRead)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray gives an array of nulls of
     * the given size.
     */
    companion object CREATOR : Parcelable.Creator<NoticeBean> {
        override fun createFromParcel(parcel: Parcel): NoticeBean {
            return NoticeBean(parcel)
        }

        override fun newArray(size: Int): Array<NoticeBean?> {
            return arrayOfNulls(size)
        }
    }


}
