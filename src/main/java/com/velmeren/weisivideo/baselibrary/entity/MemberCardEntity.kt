/*
 * Member card offer that can be passed between components through a Parcel. The secondary
 * constructor and writeToParcel must handle the five fields in the same order and with the same
 * types, or values land in the wrong fields.
 */
package com.velmeren.weisivideo.baselibrary.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * price 原价（如 "100.00"），discount 折扣（如 "0.80"，"1.00" 为不打折），period 有效天数
 */
data class MemberCardEntity(
    val id: Int,
    val name: String,
    val price: String,
    val discount: String,
    val period: Int
) : Parcelable {

    /**
     * A null string read back becomes "", so the non-null properties are satisfied even when the
     * parcel holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    /**
     * The order is id, name, price, discount, period. Swapping two string writes would silently
     * swap, for example, price and discount on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(discount)
        parcel.writeInt(period)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberCardEntity> = object : Parcelable.Creator<MemberCardEntity> {
            override fun createFromParcel(parcel: Parcel): MemberCardEntity {
                return MemberCardEntity(parcel)
            }

            override fun newArray(size: Int): Array<MemberCardEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
