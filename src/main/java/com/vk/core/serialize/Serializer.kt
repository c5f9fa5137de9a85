/*
 * Wraps either a DataOutputStream or a DataInputStream; a call in the other direction throws
 * IllegalStateException. Nullable values are led by a signed int, where -1 marks null and any
 * other value is a length or size. A parcelable's CREATOR must read its fields in the same order
 * as serializeTo wrote them.
 */
package com.vk.core.serialize

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Writes values and [StreamParcelable]s to a byte stream, or reads them back in the order they
 * were written. A written parcelable carries its class name; reading finds its `CREATOR`.
 */
class Serializer private constructor(private val output: DataOutputStream?, private val input: DataInputStream?) {

    interface StreamParcelable {
        fun serializeTo(s: Serializer)
    }

    abstract class Creator<T> {
        abstract fun createFromSerializer(serializer: Serializer): T
        abstract fun newArray(size: Int): Array<T?>
    }

    private fun out() = output ?: throw IllegalStateException("Serializer is for reading")

    private fun inp() = input ?: throw IllegalStateException("Serializer is for writing")

    fun writeInt(value: Int) = out().writeInt(value)

    fun readInt(): Int = inp().readInt()

    fun writeLong(value: Long) = out().writeLong(value)

    fun readLong(): Long = inp().readLong()

    fun writeBoolean(value: Boolean) = out().writeBoolean(value)

    fun readBoolean(): Boolean = inp().readBoolean()

    /**
     * Packs three states into one int: null is -1, true is 1 and false is 0. On reading, any
     * negative value is null and anything but 1 is false.
     */
    fun writeNullableBoolean(value: Boolean?) = writeInt(if (value == null) -1 else if (value) 1 else 0)

    fun readNullableBoolean(): Boolean? = readInt().let { if (it < 0) null else it == 1 }

    fun writeString(value: String?) {
        val bytes = value?.toByteArray(Charsets.UTF_8)
        // The length is the UTF-8 byte count, not the character count: "é" writes 2 and then two
        // bytes.
        writeInt(bytes?.size ?: -1)
        bytes?.let { out().write(it) }
    }

    fun readString(): String? {
        val size = readInt()
        if (size < 0) return null
        // readFully waits until all the bytes are read, or throws EOFException at the end of the
        // stream.
        return ByteArray(size).also { inp().readFully(it) }.toString(Charsets.UTF_8)
    }

    fun writeStreamParcelable(value: StreamParcelable?) {
        writeString(value?.javaClass?.name)
        value?.serializeTo(this)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : StreamParcelable> readStreamParcelable(loader: ClassLoader?): T? {
        val name = readString() ?: return null
        // The class needs a public static CREATOR field holding a Creator. A missing field throws
        // NoSuchFieldException, and a missing class throws ClassNotFoundException.
        val creator = Class.forName(name, true, loader).getField("CREATOR").get(null) as Creator<*>
        return creator.createFromSerializer(this) as T
    }

    fun writeStreamParcelableList(list: List<StreamParcelable>?) {
        writeInt(list?.size ?: -1)
        list?.forEach { writeStreamParcelable(it) }
    }

    fun <T : StreamParcelable> readArrayList(loader: ClassLoader?): ArrayList<T>? {
        val size = readInt()
        if (size < 0) return null
        // Elements are read one by one in written order, after the size; a size of -1 gives null.
        return (0 until size).mapTo(ArrayList(size)) { readStreamParcelable<T>(loader)!! }
    }

    companion object {
        @JvmStatic
        fun toByteArray(value: StreamParcelable): ByteArray {
            val bytes = ByteArrayOutputStream()
            // Closing the DataOutputStream flushes it before the bytes are taken.
            DataOutputStream(bytes).use { value.serializeTo(Serializer(it, null)) }
            return bytes.toByteArray()
        }

        @JvmStatic
        fun <T> fromByteArray(bytes: ByteArray, creator: Creator<T>): T =
                DataInputStream(ByteArrayInputStream(bytes)).use { creator.createFromSerializer(Serializer(null, it)) }
    }
}
