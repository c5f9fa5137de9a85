/*
 * Turns a message's attachment list into an ordered list of adapter entries, each tagged with an
 * integer type and copied context. addEntries loads a per-thread Args and calls addAllEntries,
 * which runs a fixed chain of per-kind adders. Each adder scans the whole list and appends
 * matching entries, so the output follows the chain's order rather than the attachments' order. A
 * wall post is expanded by building a fresh Args and running the same chain again over the post's
 * priority-grouped attachments. createEntry copies the Args fields into every entry it makes.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import android.util.SparseArray
import com.vk.core.extensions.set
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachUnsupported
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.content.MoneyRequestPersonal
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg

/**
 * Creates list of [AdapterEntry] based on attachments.
 * Pretty complex logic to split attachments by groups and connect it with a text.
 */
class MsgAttachBuilder(
    private val experiments: ImExperiments,
    private val textBuilder: MsgTextBuilder = MsgTextBuilder()
) {

    /**
     * Mutable context for one build pass, read by every adder and copied into each entry. Being a
     * data class, it supports copy(), which the wall and audio message branches use to emit an
     * entry at another nestedLevel without changing the Args the remaining adders read.
     */
    private data class Args(
        var attachList: List<Attach> = emptyList(),
        var parentMsg: Msg? = MsgFromUser(),
        var parentNestedMsg: NestedMsg? = null,
        var nestedLevel: Int = 0,
        var scopeDate: Long = 0,
        var inWallPost: Boolean = false,
        var isAllowShowTime: Boolean = true
    ) {

        /**
         * Leaves inWallPost untouched. In the code here, only the fresh Args built in
         * addWallEntries sets it, so the shared per-thread instance keeps its default false.
         */
        fun setAllExceptInWallPost(
            attachList: List<Attach>,
            parentMsg: Msg,
            parentNestedMsg: NestedMsg?,
            nestedLevel: Int,
            scopeDate: Long,
            allowShowTime: Boolean,
        ) {
            this.attachList = attachList
            this.parentMsg = parentMsg
            this.parentNestedMsg = parentNestedMsg
            this.nestedLevel = nestedLevel
            this.scopeDate = scopeDate
            this.isAllowShowTime = allowShowTime
        }
    }

    /**
     * Each thread gets its own Args, so builds on different threads do not overwrite each other's
     * context. Within one thread, every addEntries call overwrites all fields except inWallPost.
     */
    private val args by threadLocal { Args() }

    /**
     * Created list of [AdapterEntry] based on [attaches] and add them into [to]
     */
    fun addEntries(
        to: MutableList<AdapterEntry>,
        attaches: List<Attach>,
        parentMsg: Msg,
        parentNestedMsg: NestedMsg?,
        nestedLevel: Int,
        allowShowTime: Boolean = true,
    ) {
        // This early return is needed because addAllEntries ends with an all-AttachDeleted check,
        // and all() is true on an empty list. Without it, an empty list would still produce a type
        // 93 entry.
        if (attaches.isEmpty()) return
        // The scope date is derived once from the parent message, and every entry of this pass
        // carries it.
        args.setAllExceptInWallPost(
            attachList = attaches,
            parentMsg = parentMsg,
            parentNestedMsg = parentNestedMsg,
            nestedLevel = nestedLevel,
            scopeDate = MsgScopeBuilder.getScopeDate(parentMsg),
            allowShowTime = allowShowTime
        )
        addAllEntries(to, args)
    }

    /**
     * Adds entries for every kind of attach in display order.
     */
    private fun addAllEntries(to: MutableList<AdapterEntry>, source: Args) {
        // The call order is the display order. For example, [image, sticker] yields the sticker
        // entry (57) before the image entry (52). Several adders come in pairs or triples that
        // split one attach kind by condition, so each such attachment gets one entry: links by
        // preview, isCompact and nesting; markets by availability and nesting; podcasts by
        // isPlayed; gifts by nestedLevel.
        addStoryEntries(to, source)
        addGiftEntries(to, source)
        addGiftStickerEntries(to, source)
        addStickerEntries(to, source)
        addGraffitiEntries(to, source)
        addNestedGiftEntries(to, source)
        addNestedGiftStickerEntries(to, source)
        addSingleImageEntries(to, source)
        addVideoEntries(to, source)
        addMixedMediaGroupEntries(to, source)
        addDocEntries(to, source)
        addMoneyTransferEntries(to, source)
        addPersonalMoneyRequestEntries(to, source)
        addChatMoneyRequestEntries(to, source)
        addPlaylistEntries(to, source)
        addMarketEntries(to, source)
        addExpandedLinkEntries(to, source)
        addCompactLinkEntries(to, source)
        addNarrativeEntries(to, source)
        addMapEntries(to, source)
        addArticleEntries(to, source)
        addCallEntries(to, source)
        addUnplayedPodcastEpisodeEntries(to, source)
        addMarketFallbackEntries(to, source)
        addPlainLinkEntries(to, source)
        addOtherDocEntries(to, source)
        addWallEntries(to, source)
        addWallReplyEntries(to, source)
        addAudioMsgEntries(to, source)
        addAudioEntries(to, source)
        addPollEntries(to, source)
        addArtistEntries(to, source)
        addPlayedPodcastEpisodeEntries(to, source)
        addEventEntries(to, source)
        addUnsupportedEntries(to, source)
        addMiniAppEntries(to, source)
        // No adder above matches AttachDeleted, so deleted attachments produce nothing in a mixed
        // list. Only a list made entirely of deleted attachments becomes one combined entry.
        if (source.attachList.all { it is AttachDeleted }) {
            addDeletedEntries(to, source)
        }
    }

    /**
     * Chooses between types 84 and 83 for each story. Type 84 is used when the message is a reply,
     * or when the story shares the list with anything beyond stories, audio messages and stickers,
     * or when the list has more than two items.
     */
    private fun addStoryEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachStory) {
                // The result does not depend on the current story, so every story in the list gets
                // the same choice.
                val remainsAttachesExceptIgnored = source.attachList.filter {
                    when (it) {
                        is AttachStory -> false
                        is AttachAudioMsg -> false
                        is AttachSticker -> false
                        else -> true
                    }
                }
                val isReply = source.parentNestedMsg != null
                // Example: [story, sticker] leaves the filter empty with size 2, so compactReply
                // is false and the entry is 83 unless this is a reply. [story, sticker, audioMsg]
                // has size 3, so it gets 84.
                val compactReply = remainsAttachesExceptIgnored.isNotEmpty() || (source.attachList.size > 2)
                to += if (isReply || compactReply) {
                    createEntry(source, 84, attach)
                } else {
                    createEntry(source, 83, attach)
                }
            }
        }
    }

    private fun addStickerEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachSticker) {
                to += createEntry(source, 57, attach)
            }
        }
    }

    /**
     * Handles only the case of exactly one image and no video, e.g. [image, doc]. Larger
     * image/video combinations fall to addMixedMediaGroupEntries.
     */
    private fun addSingleImageEntries(to: MutableList<AdapterEntry>, source: Args) {
        val attaches = source.attachList
        val attachesPhotoCount = attaches.count { it is AttachImage }
        val attachesVideoCount = attaches.count { it is AttachVideo }
        // Together with addVideoEntries and addMixedMediaGroupEntries, this splits image/video
        // lists by total count. A total of 1 goes to a single-item adder, more than 1 goes to the
        // group, and 0 produces nothing.
        if (attachesPhotoCount != 1 || attachesVideoCount != 0) return
        for (attach in attaches) {
            if (attach is AttachImage) {
                to += createEntry(source, 52, attach)
            }
        }
    }

    /**
     * Emits type 53 for a lone regular video or type 94 for a lone live video, but only with no
     * images present. One regular video plus one live video makes two media items, so both go to
     * the mixed group instead.
     */
    private fun addVideoEntries(to: MutableList<AdapterEntry>, source: Args) {
        val attaches = source.attachList
        val attachesPhotoCount = attaches.count { it is AttachImage }
        val attachesVideoLiveCount = attaches.count {
            it is AttachVideo && it.video.isLive
        }
        val attachesVideoRegularCount = attaches.count {
            it is AttachVideo && !it.video.isLive
        }
        // Both branches loop over every AttachVideo, but the counts guarantee exactly one video is
        // present, so each branch emits a single entry.
        if (attachesPhotoCount == 0 && attachesVideoRegularCount == 1 && attachesVideoLiveCount == 0) {
            for (attach in attaches) {
                if (attach is AttachVideo) {
                    to += createEntry(source, 53, attach)
                }
            }
        } else if (attachesPhotoCount == 0 && attachesVideoLiveCount == 1 && attachesVideoRegularCount == 0) {
            for (attach in attaches) {
                if (attach is AttachVideo) {
                    to += createEntry(source, 94, attach)
                }
            }
        }
    }

    /**
     * With more than one image or video in total, all of them go into one type 54 entry as a list.
     */
    private fun addMixedMediaGroupEntries(to: MutableList<AdapterEntry>, source: Args) {
        val attaches = source.attachList
        val attachesPhotoCount = attaches.count { it is AttachImage }
        val attachesVideoCount = attaches.count { it is AttachVideo }
        if (attachesPhotoCount + attachesVideoCount > 1) {
            val filtered = mutableListOf<Attach>()
            for (attach in attaches) {
                if (attach is AttachImage || attach is AttachVideo) {
                    filtered += attach
                }
            }
            // The filtered list keeps the original relative order of images and videos.
            to += createEntry(source, 54, attaches = filtered)
        }
    }

    /**
     * Handles GIF docs only; other docs are left to addOtherDocEntries later in the chain. Several
     * GIFs become one type 71 group. A single autoplay GIF becomes type 95. Otherwise each GIF
     * becomes type 70, which adds nothing when there are no GIFs.
     */
    private fun addDocEntries(to: MutableList<AdapterEntry>, source: Args) {
        val attaches = source.attachList
        val attachDocGifCount = attaches.count { it is AttachDoc && it.isGif }
        val attachDoc = attaches.firstOrNull { it is AttachDoc && it.isGif } as? AttachDoc
        // When the count is 1, attachDoc is that one GIF, so its isAutoplay decides between the 95
        // and 70 branches.
        if (attachDocGifCount > 1) {
            val filtered = mutableListOf<Attach>()
            for (attach in attaches) {
                if (attach is AttachDoc && attach.isGif) {
                    filtered += attach
                }
            }
            to += createEntry(source, 71, attaches = filtered)
        } else if (attachDocGifCount == 1 && attachDoc != null && attachDoc.isAutoplay) {
            for (attach in attaches) {
                if (attach is AttachDoc && attach.isGif) {
                    to += createEntry(source, 95, attach)
                }
            }
        } else {
            for (attach in attaches) {
                if (attach is AttachDoc && attach.isGif) {
                    to += createEntry(source, 70, attach)
                }
            }
        }
    }

    /**
     * Non-GIF docs, one type 69 entry each, placed late in the chain after links and markets.
     */
    private fun addOtherDocEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachDoc && !attach.isGif) {
                to += createEntry(source, 69, attach)
            }
        }
    }

    /**
     * Gifts at the top level get type 59, while nested gifts get type 58 in addNestedGiftEntries.
     * Between them, every gift at level 0 or above gets one entry.
     */
    private fun addGiftEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (source.nestedLevel == 0 && attach is AttachGiftSimple) {
                to += createEntry(source, 59, attach)
            }
        }
    }

    private fun addNestedGiftEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (source.nestedLevel > 0) {
                when (attach) {
                    is AttachGiftSimple -> {
                        to += createEntry(source, 58, attach)
                    }
                }
            }
        }
    }

    /**
     * Gift sticker products follow the same split by level: 61 at the top level, 60 when nested.
     */
    private fun addGiftStickerEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (source.nestedLevel == 0) {
                when (attach) {
                    is AttachGiftStickersProduct -> {
                        to += createEntry(source, 61, attach)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun addNestedGiftStickerEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (source.nestedLevel > 0) {
                when (attach) {
                    is AttachGiftStickersProduct -> {
                        to += createEntry(source, 60, attach)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun addGraffitiEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachGraffiti) {
                to += createEntry(source, 77, attach)
            }
        }
    }

    /**
     * Runs for links that have a preview, are not isCompact, and sit fewer than three levels deep.
     * The isCompact ones go to addExpandedLinkEntries, and all others go to addPlainLinkEntries.
     */
    private fun addCompactLinkEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachLink && attach.hasPreview() && !attach.isCompact && source.nestedLevel < 3) {
                to += createEntry(source, 73, attach)
            }
        }
    }

    private fun addExpandedLinkEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachLink && attach.hasPreview() && attach.isCompact && source.nestedLevel < 3) {
                to += createEntry(source, 92, attach)
            }
        }
    }

    /**
     * Catches every link the two preview adders skip: links without a preview, and any link at
     * level 3 or deeper, whatever its preview.
     */
    private fun addPlainLinkEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachLink && (!attach.hasPreview() || source.nestedLevel >= 3)) {
                to += createEntry(source, 72, attach)
            }
        }
    }

    private fun addMapEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachMap) {
                to += createEntry(source, 56, attach)
            }
        }
    }

    private fun addPlaylistEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachPlaylist) {
                to += createEntry(source, 79, attach)
            }
        }
    }

    /**
     * Emits type 75 only for available markets nested fewer than three levels deep.
     * addMarketFallbackEntries covers exactly the complementary case with type 74.
     */
    private fun addMarketEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachMarket && attach.isAvailable && source.nestedLevel < 3) {
                to += createEntry(source, 75, attach)
            }
        }
    }

    private fun addMarketFallbackEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachMarket && (!attach.isAvailable || source.nestedLevel >= 3)) {
                to += createEntry(source, 74, attach)
            }
        }
    }

    /**
     * Chooses the poll's type from its surroundings.
     */
    private fun addPollEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachPoll) {
                // Inside an expanded wall post, attachList is the grouped visible list. A poll
                // sharing a post with other attachments gets 67; a poll that stands alone, or any
                // poll outside a wall, gets 85.
                if (source.inWallPost && source.attachList.size > 1) {
                    to += createEntry(source, 67, attach)
                } else {
                    to += createEntry(source, 85, attach)
                }
            }
        }
    }

    private fun addMoneyTransferEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachMoneyTransfer) {
                to += createEntry(source, 78, attach)
            }
        }
    }

    /**
     * Money requests are split by content class: personal content gives 86 here, chat content
     * gives 87 in the next adder. A request whose content is neither class gets no entry.
     */
    private fun addPersonalMoneyRequestEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            val moneyRequest = attach as? AttachMoneyRequest ?: continue
            if (moneyRequest.content is MoneyRequestPersonal) {
                to += createEntry(source, 86, attach)
            }
        }
    }

    private fun addChatMoneyRequestEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            val moneyRequest = attach as? AttachMoneyRequest ?: continue
            if (moneyRequest.content is MoneyRequestChat) {
                to += createEntry(source, 87, attach)
            }
        }
    }

    private fun addNarrativeEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachNarrative) {
                to += createEntry(source, 91, attach)
            }
        }
    }

    private fun addArticleEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachArticle) {
                to += createEntry(source, 81, attach)
            }
        }
    }

    /**
     * Unplayed episodes are placed early (88), while played ones are emitted near the end of the
     * chain (97).
     */
    private fun addUnplayedPodcastEpisodeEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachPodcastEpisode && !attach.isPlayed) {
                to += createEntry(source, 88, attach)
            }
        }
    }

    private fun addPlayedPodcastEpisodeEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachPodcastEpisode && attach.isPlayed) {
                to += createEntry(source, 97, attach)
            }
        }
    }

    private fun addEventEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachEvent) {
                to += createEntry(source, 98, attach)
            }
        }
    }

    private fun addArtistEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachArtist) {
                to += createEntry(source, 89, attach)
            }
        }
    }

    private fun addMiniAppEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachMiniApp) {
                to += createEntry(source, 99, attach)
            }
        }
    }

    private fun addAudioEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachAudio) {
                to += createEntry(source, 55, attach)
            }
        }
    }

    /**
     * Every audio message gets a type 76 entry. The transcript and time entries are added only
     * under the conditions below.
     */
    private fun addAudioMsgEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachAudioMsg) {
                to += createEntry(source, 76, attach)
                // The nestedLevel check means transcripts are never added inside nested messages
                // or wall posts, since those run at level 1 or above.
                if (experiments.isAudioMsgTranscriptEnabled() && attach.isTranscriptAvailable && source.nestedLevel == 0) {
                    // The copy raises only this entry's level (0 becomes 1) and leaves the shared
                    // Args at level 0 for the adders that follow.
                    to += createEntry(
                        source = source.copy(nestedLevel = source.nestedLevel + 1),
                        type = 102,
                        attach = attach,
                    )
                    // Inside this branch nestedLevel is already 0, so in practice the time entry
                    // depends only on isAllowShowTime.
                    if (source.nestedLevel == 0 && source.isAllowShowTime) {
                        to += createEntry(source, 50, attach)
                    }
                }
            }
        }
    }

    private fun addCallEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachCall) {
                to += createEntry(source, 82, attach)
            }
        }
    }

    private fun addWallReplyEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachWallReply) {
                to += createEntry(source, 68, attach)
            }
        }
    }

    /**
     * A wall post is either collapsed into a single type 67 entry or expanded into a
     * header/body/footer block with its own attachments rendered recursively.
     */
    private fun addWallEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach !is AttachWall) continue
            when {
                // Inner walls always take this branch, because the expanded Args sets nestedLevel
                // to 1. As a result, recursion through addAllEntries goes only one level deep.
                source.nestedLevel > 0 -> // wall inside wall
                    to += createEntry(source, 67, attach)
                // A post with any unsupported attachment is not expanded and gets the same single
                // type 67 entry as a nested wall.
                attach.attaches.any { it is AttachUnsupported } -> to += createEntry(
                    source,
                    67,
                    attach
                )
                else -> {
                    // Keeps at most four priority groups of the post's attachments; the rest are
                    // reported later as a list in the type 65 entry.
                    val visibleAttaches = groupAttachesByPriority(attach.attaches)

                    // This is a fresh Args, not the shared per-thread one. parentNestedMsg stays
                    // null, so stories in the post are not treated as replies, and isAllowShowTime
                    // keeps its default true.
                    val args = Args().also {
                        it.attachList = visibleAttaches
                        it.parentMsg = source.parentMsg
                        it.inWallPost = true
                        // Level 1 sends inner gifts to the nested variants, keeps links and
                        // markets in their preview forms, turns off audio message transcripts, and
                        // makes inner walls collapse.
                        it.nestedLevel = 1 // just a trick
                        it.scopeDate = source.scopeDate
                    }

                    // The first and final time entries are copied at level 0, while the body
                    // entries keep level 1.
                    to += createEntry(args.copy(nestedLevel = 0), 62, attach)
                    to += createEntry(args, 63, attach)
                    if (attach.text.isNotEmpty()) {
                        to += createEntry(args, 64, attach).apply {
                            text = textBuilder.build(attach.text)
                        }
                    }
                    // Skipping an empty list matters: all() on an empty list is true, so
                    // addAllEntries would otherwise add a deleted-attachments entry.
                    if (args.attachList.isNotEmpty()) {
                        addAllEntries(to, args)
                    }
                    // The sizes differ only when groupAttachesByPriority dropped groups. For
                    // example, 6 attachments in 5 priority groups with 1 in the dropped group
                    // gives 6 > 5, so that one attachment goes into the type 65 entry.
                    if (attach.attaches.size > visibleAttaches.size) {
                        // The list is copied so that removeAll does not modify the wall's own
                        // attaches list. removeAll matches by equals.
                        val unsupportedAttachList = ArrayList(attach.attaches)
                        unsupportedAttachList.removeAll(visibleAttaches)
                        to += createEntry(
                            source = args,
                            type = 65,
                            attach = attach,
                            attaches = unsupportedAttachList
                        )
                    }
                    to += createEntry(args, 66, attach)
                    if (source.isAllowShowTime) {
                        // This uses the caller's isAllowShowTime, not the inner Args, which always
                        // defaults to true.
                        to += createEntry(args.copy(nestedLevel = 0), 50, attach)
                    }
                }
            }
        }
    }

    private fun addUnsupportedEntries(to: MutableList<AdapterEntry>, source: Args) {
        for (attach in source.attachList) {
            if (attach is AttachUnsupported) {
                to += createEntry(source, 48, attach)
            }
        }
    }

    private fun addDeletedEntries(to: MutableList<AdapterEntry>, source: Args) {
        to += createEntry(source, 93, attaches = source.attachList)
    }

    /**
     * Builds one entry from the current context. Single-item entries pass attach and group entries
     * pass attaches; the one not passed stays null.
     */
    private fun createEntry(
        source: Args,
        type: Int,
        attach: Attach? = null,
        attaches: List<Attach>? = null
    ): AdapterEntry {
        return AdapterEntry().apply {
            this.type = type
            this.scopeDate = source.scopeDate
            this.parentMsg = source.parentMsg
            this.parentNestedMsg = source.parentNestedMsg
            this.inWallPost = source.inWallPost
            this.attach = attach
            this.attaches = attaches
            this.nestedLevel = source.nestedLevel
        }
    }

    /**
     * Groups attachments by priority number. If there are more than four distinct groups, it
     * returns only the four with the lowest numbers, laid out group by group. Otherwise it returns
     * the original list in its original order.
     */
    private fun groupAttachesByPriority(attaches: List<Attach>): List<Attach> {
        val priorityAttaches = SparseArray<MutableList<Attach>>() // priority => attaches
        for (attach in attaches) {
            val priority = attach.priority()
            // Creates each bucket on first use, so the add below always has a list to append to.
            if (priorityAttaches[priority] == null) {
                priorityAttaches[priority] = ArrayList()
            }
            priorityAttaches[priority].add(attach)
        }
        // Example: priorities {1, 2, 7, 12, 14} form five groups. SparseArray keys are kept in
        // ascending order, so keyAt(0..3) yields 1, 2, 7 and 12, and the docs (14) are dropped.
        if (priorityAttaches.size() > 4) {
            // keep only the four groups with the highest priority
            val visibleAttaches = mutableListOf<Attach>()
            // Iterates by index because the keys are sorted, so indexes 0 to 3 are the four
            // smallest priority numbers.
            for (i in 0..3) {
                visibleAttaches += priorityAttaches[priorityAttaches.keyAt(i)]
            }
            return visibleAttaches.toList()
        }
        // Do not need to group
        return attaches
    }

    /**
     * A lower number means the attachment is kept first when a wall post has too many groups.
     * Images and videos share 1 so they stay together, and every kind not listed shares 15.
     */
    private fun Attach.priority(): Int {
        return when (this) {
            is AttachImage -> 1
            is AttachVideo -> 1
            is AttachNarrative -> 2
            is AttachPodcastEpisode -> 3
            is AttachArticle -> 4
            is AttachPlaylist -> 5
            is AttachArtist -> 6
            is AttachPoll -> 7
            is AttachMarket -> 8
            is AttachMap -> 9
            is AttachGraffiti -> 10
            is AttachAudio -> 11
            is AttachLink -> 12
            is AttachEvent -> 13
            is AttachDoc -> 14
            else -> 15
        }
    }
}
