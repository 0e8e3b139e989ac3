/*
 * Room-rename contract: one success hook added to the base loading and failure methods.
 */
package com.velmeren.weisivideo.baselibrary.views

interface FixRoomNameView : IBaseView {
    fun fixRoomNameSuccess()
}
