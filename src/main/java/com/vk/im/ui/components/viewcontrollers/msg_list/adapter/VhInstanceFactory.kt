/*
 * Builds a new message-list view holder for an integer view type, so a list adapter can ask for
 * holders by number alone. createViewHolder is the single entry point and keeps no state between
 * calls. Each branch either calls a holder's own factory with the shared inflater and parent, or
 * wraps a newly made message-part holder in VhMsg or VhAutoplayMsg. The image pool and the two
 * view pool providers given to the constructor are passed on to the boxed-media, keyboard and
 * carousel part holders, so all holders made by one factory instance share those pools. Any number
 * without a branch throws, so each view type the adapter produces must appear in the when below.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartArticleHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartArtistHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartAudioMsgHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartAudioMsgTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartCallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDeletedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocSimpleHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartEmptyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartEventHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartFwdSenderHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartFwdTimeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftSimpleLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftSimpleSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftStickersLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftStickersSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGraffitiHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartKeyboardHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkProductHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMapHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMarketLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMarketSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMiniAppHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyRequestChatHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyRequestPersonalHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyTransferHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMsgUnsupportedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartNarrativeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartNestedStoryHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPhotoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPlaylistHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPodcastEpisodeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPodcastEpisodeRestrictedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPollHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartReplyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartStickerHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartStoryHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartTwoRowSnippet
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartUnsupportedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartVideoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostButtonHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostCollapseTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostHeaderHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostOwnerHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostReplyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel.MsgPartCarouselHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.l0.MsgPartAudioHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.m0.MsgPartBoxDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.n0.MsgPartBoxPhotoVideoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhAutoplayMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDisappearedMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhInstallVkMe
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhLoadMore
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatAvatarRemove
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatAvatarUpdate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatCreate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberInvite
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberKick
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberLeave
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberReturn
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatTitleUpdate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgJoinByLink
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgPin
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgScreenshot
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgUnPin
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhUnreadFrom
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool

/**
 * Для создания ViewHolder по ViewType
 */
class VhInstanceFactory(
    context: Context,
    private val inflater: LayoutInflater,
    private val zhukovPool: ZhukovVhPool,
    private val botBtnViewPoolProvider: VkViewPoolProvider,
    private val carouselViewPoolProvider: VkViewPoolProvider,
) {

    /**
     * Chooses the holder by exact match on viewType, and every call builds a new holder plus a new
     * part holder, so no part holder is shared between two VhMsg or VhAutoplayMsg instances. The
     * handled numbers are 1 to 3, 16 to 28 and 48 to 103; anything else, including 4 to 15, 29 to
     * 47, zero, negatives and values above 103, falls to the else branch. For example, 52 returns
     * a VhMsg wrapping a fresh MsgPartPhotoHolder, while 30 throws. The parent is handed to the
     * factories, and inflation against it happens inside the holder classes.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): VhBase {
        return when (viewType) {
            // Types 1 to 3 are list rows that are not message bodies, so they are built from the
            // inflater and parent only, with no part holder.
            1 -> VhUnreadFrom.newInstance(inflater, parent)
            2 -> VhDate.newInstance(inflater, parent)
            3 -> VhLoadMore.newInstance(inflater, parent)

            // Chat service events
            17 -> VhMsgChatAvatarUpdate.newInstance(inflater, parent)
            18 -> VhMsgChatAvatarRemove.newInstance(inflater, parent)
            // This holder is built through create rather than newInstance, but it takes the same
            // inflater and parent; which factory name to call is set by the holder class. Type 23
            // below does the same.
            19 -> VhMsgChatCreate.create(inflater, parent)
            20 -> VhMsgChatTitleUpdate.newInstance(inflater, parent)
            21 -> VhMsgChatMemberInvite.newInstance(inflater, parent)
            22 -> VhMsgChatMemberReturn.newInstance(inflater, parent)
            23 -> VhMsgChatMemberKick.create(inflater, parent)
            24 -> VhMsgChatMemberLeave.newInstance(inflater, parent)
            25 -> VhMsgPin.newInstance(inflater, parent)
            26 -> VhMsgUnPin.newInstance(inflater, parent)
            27 -> VhMsgJoinByLink.newInstance(inflater, parent)
            28 -> VhMsgScreenshot.newInstance(inflater, parent)

            // Although 16 is written after 28, a Kotlin when on constant values picks the branch
            // by value, so moving these branches does not change which holder a number gets, as
            // long as no number appears twice. The unsupported-message part holder is made with a
            // plain constructor, so any views it needs are not inflated here.
            16 -> VhMsg.newInstance(
                inflater, parent, MsgPartMsgUnsupportedHolder()
            )

            // Msg parts
            48 -> VhMsg.newInstance(
                inflater, parent, MsgPartUnsupportedHolder()
            )
            // Some part holders, such as this one and types 55, 57, 81, 82, 85, 86 and 87, are
            // made by their own newInstance with the same inflater and parent. The others use a
            // no-argument constructor. Changing one from one form to the other means matching that
            // holder's own signature.
            49 -> VhMsg.newInstance(
                inflater, parent, MsgPartFwdSenderHolder.newInstance(inflater, parent)
            )
            50 -> VhMsg.newInstance(
                inflater, parent, MsgPartFwdTimeHolder()
            )
            51 -> VhMsg.newInstance(
                inflater, parent, MsgPartTextHolder()
            )
            52 -> VhMsg.newInstance(
                inflater, parent, MsgPartPhotoHolder()
            )
            53 -> VhMsg.newInstance(
                inflater, parent, MsgPartVideoHolder()
            )
            // zhukovPool is the same instance that type 71 receives, so boxed photo/video parts
            // and boxed document previews made by one factory draw on a single shared pool.
            54 -> VhMsg.newInstance(
                inflater, parent, MsgPartBoxPhotoVideoHolder(zhukovPool)
            )
            55 -> VhMsg.newInstance(
                inflater, parent,
                MsgPartAudioHolder.newInstance(inflater, parent)
            )
            56 -> VhMsg.newInstance(
                inflater, parent, MsgPartMapHolder()
            )
            57 -> VhMsg.newInstance(
                inflater, parent, MsgPartStickerHolder.newInstance(inflater, parent)
            )
            58 -> VhMsg.newInstance(
                inflater, parent, MsgPartGiftSimpleSmallHolder()
            )
            59 -> VhMsg.newInstance(
                inflater, parent, MsgPartGiftSimpleLargeHolder()
            )
            60 -> VhMsg.newInstance(
                inflater, parent, MsgPartGiftStickersSmallHolder()
            )
            61 -> VhMsg.newInstance(
                inflater, parent, MsgPartGiftStickersLargeHolder()
            )
            62 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostHeaderHolder()
            )
            63 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostOwnerHolder()
            )
            64 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostTextHolder()
            )
            65 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostCollapseTextHolder()
            )
            66 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostButtonHolder()
            )
            // The class name has no Holder suffix, but it is passed to VhMsg.newInstance like
            // every other part in this group.
            67 -> VhMsg.newInstance(
                inflater, parent, MsgPartTwoRowSnippet()
            )
            68 -> VhMsg.newInstance(
                inflater, parent, MsgPartWallPostReplyHolder()
            )
            69 -> VhMsg.newInstance(
                inflater, parent, MsgPartDocSimpleHolder()
            )
            70 -> VhMsg.newInstance(
                inflater, parent, MsgPartDocPreviewHolder()
            )
            // Type 70 uses a plain document preview part that takes no pool, while this boxed
            // variant needs zhukovPool.
            71 -> VhMsg.newInstance(
                inflater, parent, MsgPartBoxDocPreviewHolder(zhukovPool)
            )
            72 -> VhMsg.newInstance(
                inflater, parent, MsgPartLinkSmallHolder()
            )
            73 -> VhMsg.newInstance(
                inflater, parent, MsgPartLinkLargeHolder()
            )
            74 -> VhMsg.newInstance(
                inflater, parent, MsgPartMarketSmallHolder()
            )
            75 -> VhMsg.newInstance(
                inflater, parent, MsgPartMarketLargeHolder()
            )
            76 -> VhMsg.newInstance(
                inflater, parent, MsgPartAudioMsgHolder()
            )
            77 -> VhMsg.newInstance(
                inflater, parent, MsgPartGraffitiHolder()
            )
            78 -> VhMsg.newInstance(
                inflater, parent, MsgPartMoneyTransferHolder()
            )
            79 -> VhMsg.newInstance(
                inflater, parent, MsgPartPlaylistHolder()
            )
            80 -> VhMsg.newInstance(
                inflater, parent, MsgPartEmptyHolder()
            )
            81 -> VhMsg.newInstance(
                inflater, parent, MsgPartArticleHolder.newInstance(inflater, parent)
            )
            82 -> VhMsg.newInstance(
                inflater, parent, MsgPartCallHolder.newInstance(inflater, parent)
            )
            83 -> VhMsg.newInstance(
                inflater, parent, MsgPartStoryHolder()
            )
            84 -> VhMsg.newInstance(
                inflater, parent, MsgPartNestedStoryHolder()
            )
            85 -> VhMsg.newInstance(
                inflater, parent,
                MsgPartPollHolder.newInstance(inflater, parent)
            )
            86 -> VhMsg.newInstance(
                inflater, parent, MsgPartMoneyRequestPersonalHolder.newInstance(inflater, parent)
            )
            87 -> VhMsg.newInstance(
                inflater, parent, MsgPartMoneyRequestChatHolder.newInstance(inflater, parent)
            )
            88 -> VhMsg.newInstance(
                inflater, parent, MsgPartPodcastEpisodeHolder()
            )
            89 -> VhMsg.newInstance(
                inflater, parent, MsgPartArtistHolder()
            )
            90 -> VhMsg.newInstance(
                inflater, parent, MsgPartReplyHolder()
            )
            91 -> VhMsg.newInstance(
                inflater, parent, MsgPartNarrativeHolder()
            )
            92 -> VhMsg.newInstance(
                inflater, parent, MsgPartLinkProductHolder()
            )
            93 -> VhMsg.newInstance(
                inflater, parent, MsgPartDeletedHolder()
            )

            // The part class is the same one used by type 53, but it is wrapped in VhAutoplayMsg
            // through its create factory instead of VhMsg. The view type alone decides which outer
            // holder a video part gets.
            94 -> VhAutoplayMsg.create(
                inflater, parent, MsgPartVideoHolder()
            )

            // Like type 94, this reuses the document preview part class from type 70 but places it
            // in VhAutoplayMsg, so one part class can appear under two different view types.
            95 -> VhAutoplayMsg.create(
                inflater, parent, MsgPartDocPreviewHolder()
            )

            // botBtnViewPoolProvider is also handed to the carousel holder of type 100. Keyboard
            // parts and carousels made by one factory therefore share that provider.
            96 -> VhMsg.newInstance(
                inflater, parent, MsgPartKeyboardHolder(botBtnViewPoolProvider)
            )

            97 -> VhMsg.newInstance(
                inflater, parent, MsgPartPodcastEpisodeRestrictedHolder()
            )

            98 -> VhMsg.newInstance(
                inflater, parent, MsgPartEventHolder()
            )

            99 -> VhMsg.newInstance(
                inflater, parent, MsgPartMiniAppHolder()
            )

            // Of all the parts here, only the carousel takes both providers: the bot-button one it
            // shares with type 96, and the carousel one that no other branch uses.
            100 -> VhMsg.newInstance(
                inflater, parent, MsgPartCarouselHolder(
                    botBtnViewPoolProvider,
                    carouselViewPoolProvider
                )
            )

            // Like types 1 to 3, this holder takes no part holder and is built only from the
            // inflater and parent.
            101 -> VhDisappearedMsg.newInstance(
                inflater, parent
            )

            // The braces hold a single expression, and its value, the new VhMsg, is what the when
            // returns for this branch.
            102 -> {
                VhMsg.newInstance(inflater, parent, MsgPartAudioMsgTextHolder())
            }

            // Built like types 1 to 3, from the inflater and parent only. 103 is the highest view
            // type handled before the else branch.
            103 -> VhInstallVkMe.newInstance(
                inflater,
                parent
            )

            else -> {
                // Throwing rather than returning a fallback holder means an unmapped view type
                // fails as soon as a holder is requested for it. The message includes the number,
                // so viewType 7 gives "Unknown view type: 7".
                throw UnsupportedOperationException("Unknown view type: $viewType")
            }
        }
    }
}
