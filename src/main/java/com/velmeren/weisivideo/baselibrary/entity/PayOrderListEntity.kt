/*
 * Paged list of payment orders. Each DataBean and its nested Card are Parcelable, so a single
 * order can be passed to another component, while the list wrapper itself is not. DataBean writes
 * its card with writeParcelable and reads it back with Card's class loader, so both classes must
 * keep their read and write orders in step.
 */
package com.velmeren.weisivideo.baselibrary.entity

import android.os.Parcel
import android.os.Parcelable

data class PayOrderListEntity(
    val data: List<DataBean>,
    val total: Int
) {

    /**
     * status: 1 待支付, 2 已支付, 3 已取消；create_time 格式 "yyyy-MM-dd HH:mm:ss"
     */
    data class DataBean(
        val order_number: String,
        val money: String,
        val create_time: String,
        val status: Int,
        val card: Card
    ) : Parcelable {

        /**
         * Strings fall back to "". The card is read with Card's class loader, and !! makes a
         * missing card throw NullPointerException instead of producing an order without one.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readParcelable<Card>(Card::class.java.classLoader)!!
        )

        /**
         * Must match the constructor: three strings, the status int, then the card.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(order_number)
            parcel.writeString(money)
            parcel.writeString(create_time)
            parcel.writeInt(status)
            // writeParcelable also records Card's class name, which readParcelable combines with
            // the given class loader to find Card.CREATOR.
            parcel.writeParcelable(card, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DataBean> = object : Parcelable.Creator<DataBean> {
                override fun createFromParcel(parcel: Parcel): DataBean {
                    return DataBean(parcel)
                }

                override fun newArray(size: Int): Array<DataBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * 订单对应的会员卡：name 卡名，expire 有效期（可为空）
     */
    data class Card(
        val name: String,
        val expire: String?
    ) : Parcelable {

        /**
         * expire keeps null as null because the property is nullable, while a null name becomes
         * "".
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString()
        )

        /**
         * writeString accepts null, so a card without expire round-trips with expire still null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(expire)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Card> = object : Parcelable.Creator<Card> {
                override fun createFromParcel(parcel: Parcel): Card {
                    return Card(parcel)
                }

                override fun newArray(size: Int): Array<Card?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
