package com.vk.im.engine.models.messages

/** What the next sent message takes along: a reply to one message, or the selected messages to forward. */
sealed class MsgSendSource {
    abstract class Source : MsgSendSource()

    class Reply(val msg: Msg) : Source()

    class Selected(val msgs: List<Msg>) : Source()
}
