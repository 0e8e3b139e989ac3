/*
 * Callback contract for a membership-card screen: the result of loading the card list, and a tap
 * on a card by its position.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity

interface BuyMembershipCardView {

    fun memberCardCallback(
        isSuccess: Boolean,
        datas: List<MemberCardEntity>?,
        msg: String
    )

    fun memberCardItemClick(position:Int)

}
