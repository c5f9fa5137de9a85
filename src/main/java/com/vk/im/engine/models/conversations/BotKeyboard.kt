/*
 * Streams a keyboard as a row count followed by each row as a list of buttons; CREATOR reads the
 * count, then reads that many rows.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/** A bot's keyboard: rows of buttons. */
data class BotKeyboard(val rows: List<List<BotButton>>) : Serializer.StreamParcelable {

    /** A button's place: its row and its column in that row. */
    data class Position(val row: Int, val column: Int)

    /**
     * An out-of-range or negative row or column gives null rather than throwing. For example,
     * Position(5, 0) on a two-row keyboard gives null.
     */
    fun getButton(position: Position): BotButton? = rows.getOrNull(position.row)?.getOrNull(position.column)

    override fun serializeTo(s: Serializer) {
        s.writeInt(rows.size)
        rows.forEach { s.writeStreamParcelableList(it) }
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<BotKeyboard>() {
            override fun createFromSerializer(serializer: Serializer) = BotKeyboard(
                    (0 until serializer.readInt()).map { serializer.readArrayList<BotButton>(BotButton::class.java.classLoader)!! })

            override fun newArray(size: Int): Array<BotKeyboard?> = arrayOfNulls(size)
        }
    }
}
