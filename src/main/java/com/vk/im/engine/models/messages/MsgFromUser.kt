/*
 * Models a message written by a user: title, text, caption, attachments, nested messages, two
 * listened flags, a ref pair, and an optional bot keyboard and carousel. Instances come from the
 * no-arg constructor, from a Serializer through CREATOR, or by copying a MsgFromUser, NestedMsg or
 * PinnedMsg. The copy paths put the attach and nested lists into new ArrayLists but share the
 * keyboard and carousel objects. readFrom and writeTo must keep the same field order after the Msg
 * part, and equals and hashCode add these fields on top of Msg's.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.Creator
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.BotButtonClick
import com.vk.im.engine.utils.MsgFtsFormatter

class MsgFromUser : Msg, WithUserContent {
    override var title: String = ""
    override var text: String = ""
    var caption: String = ""
    override var attachList: List<Attach> = ArrayList()
    override var nestedList: List<NestedMsg> = ArrayList()
    var isListenedServer: Boolean = false
    /**
     * Null is kept apart from false here: isListenedAny reads null as false, while equals and
     * hashCode treat null as its own value.
     */
    var isListenedLocal: Boolean? = null
    var ref: String = ""
    var refSource: String = ""
    override var botKeyboard: BotKeyboard? = null
    override var carouselItems: List<CarouselItem>? = null

    companion object {
        /**
         * The Serializer uses this factory to rebuild instances, going through the private
         * constructor that calls deserialize.
         */
        @JvmField val CREATOR = object : Creator<MsgFromUser>() {
            override fun createFromSerializer(serializer: Serializer) = MsgFromUser(serializer)
            override fun newArray(size: Int): Array<MsgFromUser?> = arrayOfNulls(size)
        }
    }

    constructor() : super()

    private constructor(serializer: Serializer) : super() {
        deserialize(serializer)
    }

    constructor(copyFrom: MsgFromUser) {
        copyFrom(copyFrom)
    }

    constructor(copyFrom: NestedMsg) {
        initFromNested(copyFrom)
    }

    constructor(copyFrom: PinnedMsg) {
        initFromPinned(copyFrom)
    }

    /**
     * A plain button is looked up on this message's keyboard by position. A carousel button first
     * takes the item at itemIndex, then looks on that item's keyboard. A null keyboard or carousel
     * gives null, but an itemIndex outside carouselItems throws from List.get. Any other click
     * kind gives null.
     */
    fun findButton(clickAction: BotButtonClick): BotButton? = when (clickAction) {
        is BotButtonClick.Button -> botKeyboard?.getButton(clickAction.buttonPosition)
        is BotButtonClick.CarouselButton -> carouselItems?.get(clickAction.itemIndex)?.botKeyboard?.getButton(clickAction.buttonPosition)
        else -> null
    }

    /**
     * Msg fields are copied by copyMsgFrom first. The two lists get new containers that still hold
     * the same elements, and the keyboard and carousel are shared by reference.
     */
    fun copyFrom(copyFrom: MsgFromUser) {
        super.copyMsgFrom(copyFrom)
        title = copyFrom.title
        caption = copyFrom.caption
        text = copyFrom.text
        attachList = ArrayList(copyFrom.attachList)
        nestedList = ArrayList(copyFrom.nestedList)
        isListenedServer = copyFrom.isListenedServer
        isListenedLocal = copyFrom.isListenedLocal
        ref = copyFrom.ref
        refSource = copyFrom.refSource
        botKeyboard = copyFrom.botKeyboard
        carouselItems = copyFrom.carouselItems
    }

    /**
     * The localId is reset to 0, the flags are cleared and syncState becomes DONE. Caption, the
     * listened flags and the ref fields are not taken from the nested message and keep their
     * current values.
     */
    fun initFromNested(copyFrom: NestedMsg) {
        super.vkId = copyFrom.vkId
        super.localId = 0
        super.time = copyFrom.time
        super.from = copyFrom.from
        super.isIncoming = false
        super.isImportant = false
        super.isHidden = false
        super.syncState = MsgSyncState.DONE

        title = copyFrom.title
        text = copyFrom.text
        attachList = ArrayList(copyFrom.attachList)
        nestedList = ArrayList(copyFrom.nestedList)
        botKeyboard = copyFrom.botKeyboard
        carouselItems = copyFrom.carouselItems
    }

    /**
     * Same steps as initFromNested, except that localId comes from the pinned message instead of
     * being reset to 0.
     */
    fun initFromPinned(copyFrom: PinnedMsg) {
        super.vkId = copyFrom.vkId
        super.localId = copyFrom.localId
        super.time = copyFrom.time
        super.from = copyFrom.from
        super.isIncoming = false
        super.isImportant = false
        super.isHidden = false
        super.syncState = MsgSyncState.DONE

        title = copyFrom.title
        text = copyFrom.text
        attachList = ArrayList(copyFrom.attachList)
        nestedList = ArrayList(copyFrom.nestedList)
        botKeyboard = copyFrom.botKeyboard
        carouselItems = copyFrom.carouselItems
    }

    /**
     * Fields are read in exactly the order writeTo writes them, so changing one side alone
     * misreads every later field. Each !! throws if a string or list comes back null; botKeyboard
     * and carouselItems may be null.
     */
    override fun readFrom(s: Serializer) {
        super.readFrom(s)
        title = s.readString()!!
        text = s.readString()!!
        caption = s.readString()!!
        attachList = s.readArrayList(Attach::class.java.classLoader)!!
        nestedList = s.readArrayList(NestedMsg::class.java.classLoader)!!
        isListenedServer = s.readBoolean()
        isListenedLocal = s.readNullableBoolean()
        ref = s.readString()!!
        refSource = s.readString()!!
        botKeyboard = s.readStreamParcelable<BotKeyboard>(BotKeyboard::class.java.classLoader)
        carouselItems = s.readArrayList(CarouselItem::class.java.classLoader)
    }

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        s.writeString(title)
        s.writeString(text)
        s.writeString(caption)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(nestedList)
        s.writeBoolean(isListenedServer)
        s.writeNullableBoolean(isListenedLocal)
        s.writeString(ref)
        s.writeString(refSource)
        s.writeStreamParcelable(botKeyboard)
        s.writeStreamParcelableList(carouselItems)
    }

    /**
     * Elvis binds tighter than ||, so a null local flag counts as false. For example, local null
     * with server true gives true, and local false with server false gives false.
     */
    val isListenedAny: Boolean get() = isListenedLocal ?: false || isListenedServer

    /**
     * Produced by MsgFtsFormatter from a one-element list that holds only this message.
     */
    val ftsText: String get() = MsgFtsFormatter.format(listOf(this))

    /**
     * Uses the copy constructor, so it shares the keyboard and carousel as copyFrom does.
     */
    override fun copy(): MsgFromUser = MsgFromUser(this)

    /**
     * Msg fields are checked through super.equals first. The lists compare by their elements in
     * order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgFromUser) return false
        if (!super.equals(other)) return false

        if (title != other.title) return false
        if (text != other.text) return false
        if (caption != other.caption) return false
        if (attachList != other.attachList) return false
        if (nestedList != other.nestedList) return false
        if (isListenedServer != other.isListenedServer) return false
        if (isListenedLocal != other.isListenedLocal) return false
        if (ref != other.ref) return false
        if (refSource != other.refSource) return false
        if (botKeyboard != other.botKeyboard) return false
        if (carouselItems != other.carouselItems) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds one field's hash, with null adding 0. It covers the same
     * fields as equals, so equal messages hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + caption.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + nestedList.hashCode()
        result = 31 * result + isListenedServer.hashCode()
        result = 31 * result + (isListenedLocal?.hashCode() ?: 0)
        result = 31 * result + ref.hashCode()
        result = 31 * result + refSource.hashCode()
        result = 31 * result + (botKeyboard?.hashCode() ?: 0)
        result = 31 * result + (carouselItems?.hashCode() ?: 0)
        return result
    }

    /**
     * Title, text, caption, keyboard and carousel are left out; Msg's own string is appended after
     * the closing parenthesis.
     */
    override fun toString(): String {
        return "MsgFromUser(" +
                "attachList=$attachList, " +
                "nestedList=$nestedList, " +
                "isListenedServer=$isListenedServer, " +
                "isListenedLocal=$isListenedLocal, " +
                "ref='$ref', " +
                "refSource='$refSource') " +
                "${super.toString()}"
    }
}
