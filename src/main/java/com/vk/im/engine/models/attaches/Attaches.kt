/*
 * Defines the message attachments that are kept together here and how each one is written to a
 * Serializer stream. A CREATOR must read the fields in the order that serializeTo wrote them;
 * changing one side without the other breaks every read that follows. AttachTitled subclasses
 * share one title field with its writing, equality and hashing, and those with one more field add
 * it after the title in all three. The private creator helper builds each CREATOR from a reading
 * lambda. writeImages and readImages store an ImageList as a count followed by the width, height
 * and url of each size.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.content.MoneyRequest

/*
 * The kinds of attachment that a message list tells apart. Those that the API layer fills carry their
 * content; the others carry a title, the one thing that their plainest list row shows.
 */

/** An attachment whose content can be cached under a web url. */
interface WithCacheUrl {
    fun getCacheUrl(): String?
}

/** The base of the attachments that hold a title only. */
abstract class AttachTitled(var title: String = "") : Attach {
    /**
     * Writes the title alone. A subclass with more fields calls this first and then writes its
     * own, and its CREATOR reads in that order.
     */
    override fun serializeTo(s: Serializer) = s.writeString(title)
    /**
     * Equal only for the same runtime class and the same title, so an AttachPoll and an
     * AttachStory with the same title are not equal.
     */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as AttachTitled).title == title
    /**
     * Mixes in the class, in line with equals, so that equal titles of different kinds usually
     * hash apart.
     */
    override fun hashCode() = 31 * javaClass.hashCode() + title.hashCode()
}

/**
 * Builds a Serializer.Creator from a lambda; crossinline lets the lambda be called from inside the
 * object.
 */
private inline fun <T> creator(crossinline make: (Serializer) -> T) = object : Serializer.Creator<T>() {
    override fun createFromSerializer(serializer: Serializer) = make(serializer)
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) = arrayOfNulls<Any>(size) as Array<T?>
}

/**
 * The count comes first so that readImages knows how many triples follow; for example, two sizes
 * write 2 and then six values.
 */
private fun Serializer.writeImages(list: ImageList) {
    writeInt(list.images.size)
    list.images.forEach { writeInt(it.width); writeInt(it.height); writeString(it.url) }
}

/**
 * Reads the count, then builds that many Images from width, height and url in the order
 * writeImages used. List's lambda runs in index order, so the reads stay in sequence; a null url
 * makes the !! throw.
 */
private fun Serializer.readImages() = ImageList(List(readInt()) { Image(readInt(), readInt(), readString()!!) })

/** A photo: its sizes. */
data class AttachImage(var id: Int = 0, var images: ImageList = ImageList()) : Attach {
    // The id goes before the sizes, and the CREATOR reads them in that order.
    override fun serializeTo(s: Serializer) { s.writeInt(id); s.writeImages(images) }
    companion object { @JvmField val CREATOR = creator { AttachImage(it.readInt(), it.readImages()) } }
}

/** A video's title, cover and whether it is a live stream. */
data class Video(val title: String = "", val isLive: Boolean = false, val image: ImageList = ImageList())

data class AttachVideo(var video: Video = Video()) : Attach {
    /**
     * Video's fields are written flat, as title, live flag and then cover sizes, and are rebuilt
     * into a Video on read.
     */
    override fun serializeTo(s: Serializer) { s.writeString(video.title); s.writeBoolean(video.isLive); s.writeImages(video.image) }
    companion object { @JvmField val CREATOR = creator { AttachVideo(Video(it.readString()!!, it.readBoolean(), it.readImages())) } }
}

data class AttachSticker(var sticker: Sticker = Sticker()) : Attach {
    override fun serializeTo(s: Serializer) { s.writeInt(sticker.id); s.writeImages(sticker.images) }
    companion object { @JvmField val CREATOR = creator { AttachSticker(Sticker(it.readInt(), it.readImages())) } }
}

data class AttachAudio(var id: Int = 0, var artist: String = "", var title: String = "") : Attach {
    override fun serializeTo(s: Serializer) { s.writeInt(id); s.writeString(artist); s.writeString(title) }
    companion object { @JvmField val CREATOR = creator { AttachAudio(it.readInt(), it.readString()!!, it.readString()!!) } }
}

/**
 * The parser fills localId from the API object's "id".
 */
data class AttachAudioMsg(var localId: Int = 0, var duration: Int = 0, var isTranscriptAvailable: Boolean = false, var transcript: String = "", var url: String = "") : Attach {
    override fun serializeTo(s: Serializer) { s.writeInt(localId); s.writeInt(duration); s.writeBoolean(isTranscriptAvailable); s.writeString(transcript); s.writeString(url) }
    companion object { @JvmField val CREATOR = creator { AttachAudioMsg(it.readInt(), it.readInt(), it.readBoolean(), it.readString()!!, it.readString()!!) } }
}

/**
 * The parser sets isCompact when the link has a "product" object; getCacheUrl returns the link's
 * own url.
 */
data class AttachLink(var url: String = "", var title: String = "", var isCompact: Boolean = false, var image: ImageList = ImageList()) : Attach, WithCacheUrl {
    fun hasPreview() = image.images.isNotEmpty()
    override fun getCacheUrl() = url
    override fun serializeTo(s: Serializer) { s.writeString(url); s.writeString(title); s.writeBoolean(isCompact); s.writeImages(image) }
    companion object { @JvmField val CREATOR = creator { AttachLink(it.readString()!!, it.readString()!!, it.readBoolean(), it.readImages()) } }
}

/**
 * In the parser, an "availability" of 0 means available and any other value means not available.
 * The flag follows the title in the stream and takes part in equals and hashCode.
 */
class AttachMarket(title: String = "", var isAvailable: Boolean = true) : AttachTitled(title) {
    override fun serializeTo(s: Serializer) { super.serializeTo(s); s.writeBoolean(isAvailable) }
    override fun equals(other: Any?) = super.equals(other) && (other as AttachMarket).isAvailable == isAvailable
    override fun hashCode() = 31 * super.hashCode() + isAvailable.hashCode()
    companion object { @JvmField val CREATOR = creator { AttachMarket(it.readString()!!, it.readBoolean()) } }
}

/**
 * The parser never sets isPlayed, so parsed episodes start with false; the flag still goes through
 * serialization and equality.
 */
class AttachPodcastEpisode(title: String = "", var isPlayed: Boolean = false) : AttachTitled(title) {
    override fun serializeTo(s: Serializer) { super.serializeTo(s); s.writeBoolean(isPlayed) }
    override fun equals(other: Any?) = super.equals(other) && (other as AttachPodcastEpisode).isPlayed == isPlayed
    override fun hashCode() = 31 * super.hashCode() + isPlayed.hashCode()
    companion object { @JvmField val CREATOR = creator { AttachPodcastEpisode(it.readString()!!, it.readBoolean()) } }
}

/**
 * The parser sets content to a MoneyRequestChat or a MoneyRequestPersonal, and sets the title to
 * the amount's text.
 */
class AttachMoneyRequest(var content: MoneyRequest? = null) : AttachTitled() {
    companion object { @JvmField val CREATOR = creator { AttachMoneyRequest().apply { title = it.readString()!! } } }
}

/** A wall post: its text and its own attachments. */
data class AttachWall(var text: String = "", var attaches: List<Attach> = emptyList()) : Attach {
    /**
     * The parser fills these attachments with the same attaches function that it uses for a
     * message, so a wall post may itself hold a wall post.
     */
    override fun serializeTo(s: Serializer) { s.writeString(text); s.writeStreamParcelableList(attaches) }
    companion object { @JvmField val CREATOR = creator { AttachWall(it.readString()!!, it.readArrayList<Attach>(Attach::class.java.classLoader)!!) } }
}

class AttachArticle(title: String = "") : AttachTitled(title), WithCacheUrl {
    override fun getCacheUrl(): String? = null
    companion object { @JvmField val CREATOR = creator { AttachArticle(it.readString()!!) } }
}

/**
 * Where the parser builds these title-only kinds, the title comes from the object's own text, such
 * as a poll's question, an artist's name or a call's state. It is left empty for graffiti, stories
 * and gifts.
 */
class AttachArtist(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachArtist(it.readString()!!) } } }
class AttachCall(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachCall(it.readString()!!) } } }
class AttachDeleted(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachDeleted(it.readString()!!) } } }
class AttachEvent(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachEvent(it.readString()!!) } } }
class AttachGiftSimple(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachGiftSimple(it.readString()!!) } } }
class AttachGiftStickersProduct(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachGiftStickersProduct(it.readString()!!) } } }
class AttachGraffiti(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachGraffiti(it.readString()!!) } } }
/**
 * The title is the place title from a message's "geo" object, and is empty when no place is given.
 */
class AttachMap(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachMap(it.readString()!!) } } }
class AttachMiniApp(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachMiniApp(it.readString()!!) } } }
class AttachMoneyTransfer(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachMoneyTransfer(it.readString()!!) } } }
class AttachNarrative(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachNarrative(it.readString()!!) } } }
class AttachPlaylist(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachPlaylist(it.readString()!!) } } }
class AttachPoll(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachPoll(it.readString()!!) } } }
class AttachStory(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachStory(it.readString()!!) } } }
/**
 * Carries the unrecognized API type string as its title.
 */
class AttachUnsupported(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachUnsupported(it.readString()!!) } } }
class AttachWallReply(title: String = "") : AttachTitled(title) { companion object { @JvmField val CREATOR = creator { AttachWallReply(it.readString()!!) } } }
