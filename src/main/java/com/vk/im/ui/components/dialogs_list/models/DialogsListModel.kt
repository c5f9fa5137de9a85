package com.vk.im.ui.components.dialogs_list.models

/** One row of the dialogs list: its stable id and its view type (1 dialog, 11 "show all", 12 requests count, 13 requests info, 14 business count). */
interface DialogsListModel {
    val itemId: Long
    val viewType: Int
}

data class RequestsCountItem(val count: Int) : DialogsListModel {
    override val itemId get() = -12L
    override val viewType get() = 12
}

data class BusinessNotifyCountItem(val count: Int) : DialogsListModel {
    override val itemId get() = -14L
    override val viewType get() = 14
}

object SwitchToFilterAllItem : DialogsListModel {
    override val itemId get() = -11L
    override val viewType get() = 11
}

object RequestsInfoItem : DialogsListModel {
    override val itemId get() = -13L
    override val viewType get() = 13
}
