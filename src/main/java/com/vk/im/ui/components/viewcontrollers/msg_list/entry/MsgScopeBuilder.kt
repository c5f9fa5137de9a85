package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.messages.Msg
import java.util.Calendar

/** Messages are grouped in the list by the day they were sent. */
object MsgScopeBuilder {

    /** The start of the local day of [msg]'s time. */
    @JvmStatic
    fun getScopeDate(msg: Msg): Long = Calendar.getInstance().run {
        timeInMillis = msg.time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
