package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList

/** A document attached to a message: its title, extension, size in bytes, upload time in ms, link and preview sizes. */
data class AttachDoc(
    var title: String = "",
    var extension: String = "",
    var size: Long = 0L,
    var date: Long = 0L,
    var url: String = "",
    var previewImage: ImageList = ImageList()
) : Attach {

    fun hasPreview() = previewImage.images.isNotEmpty()

    val isGif: Boolean get() = extension.equals("gif", ignoreCase = true)

    /** A gif with a preview plays in the list by itself. */
    val isAutoplay: Boolean get() = isGif && hasPreview()

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(extension)
        s.writeLong(size)
        s.writeLong(date)
        s.writeString(url)
        s.writeInt(previewImage.images.size)
        previewImage.images.forEach {
            s.writeInt(it.width)
            s.writeInt(it.height)
            s.writeString(it.url)
        }
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<AttachDoc>() {
            override fun createFromSerializer(serializer: Serializer) = AttachDoc(serializer.readString()!!, serializer.readString()!!,
                serializer.readLong(), serializer.readLong(), serializer.readString()!!,
                ImageList(List(serializer.readInt()) { Image(serializer.readInt(), serializer.readInt(), serializer.readString()!!) }))
            override fun newArray(size: Int): Array<AttachDoc?> = arrayOfNulls(size)
        }
    }
}
