/*
 * Maps a caller-chosen set of DialogAction values onto the generic actions list view, using one
 * fixed table that pairs each action with a group, a theme icon attribute and a label string.
 * setDialogActions filters that table by the requested actions and hands the resulting Action
 * objects to setActions, with each Action id set to the DialogAction ordinal. The constructor
 * installs one click listener on the base view that turns the clicked id back into a DialogAction
 * and forwards it to onActionClickListener, so the encoding and the decoding of ids must stay in
 * step.
 */
package com.vk.im.ui.views.dialog_actions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import b.h.l.a.Action
import b.h.l.a.ActionClickListener
import b.h.l.a.VkLibActionsListView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.im.ui.R
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.components.common.DialogAction

/**
 * [VkLibActionsListView] with [DialogAction] actions and adapted callback
 */
@UiThread
class DialogActionsListView : VkLibActionsListView {

    /**
     * The order of entries in ACTIONS, not the order of the caller's list, decides the order in
     * which actions are shown, because setDialogActions filters this list without reordering it.
     */
    private companion object {
        // group 1 is the regular actions group, group 2 holds the pinned message actions
        private val ACTIONS = listOf(
            OptionRes(DialogAction.OPEN_USER_PROFILE, 1,
                R.attr.im_ic_user_profile, ImUiResources.vkim_dialog_option_open_user_profile),

            OptionRes(DialogAction.OPEN_GROUP_PROFILE, 1,
                R.attr.im_ic_group_profile, ImUiResources.vkim_dialog_option_open_group_profile),

            OptionRes(DialogAction.CHAT_SETTINGS, 1,
                R.attr.im_ic_chat_settings, ImUiResources.vkim_msg_header_menu_chat_settings),

            OptionRes(DialogAction.SEARCH, 1,
                R.attr.im_ic_search, ImUiResources.vkim_search),

            OptionRes(DialogAction.ADD_CHAT_MEMBER, 1,
                R.attr.im_ic_add_members, ImUiResources.vkim_add_chat_members),

            OptionRes(DialogAction.PINNED_MSG_HIDE, 2,
                R.attr.im_ic_pinned_msg_hide, ImUiResources.vkim_dialog_option_pinned_msg_hide),

            OptionRes(DialogAction.PINNED_MSG_SHOW, 2,
                R.attr.im_ic_pinned_msg_show, ImUiResources.vkim_dialog_option_pinned_msg_show),

            OptionRes(DialogAction.PINNED_MSG_DETACH, 2,
                R.attr.im_ic_pinned_msg_detach, ImUiResources.vkim_dialog_option_pinned_msg_detach),

            OptionRes(DialogAction.SHOW_ATTACHES, 1,
                R.attr.im_ic_show_attaches, ImUiResources.vkim_dialog_attaches_open),

            OptionRes(DialogAction.CHANNEL_INVITE_LINK, 1,
                R.attr.im_ic_invite_link, ImUiResources.vkim_channel_invite_link),

            OptionRes(DialogAction.NOTIFICATIONS_ON, 1,
                R.attr.im_ic_notifications_on, ImUiResources.vkim_msg_header_menu_notifications_enable),

            OptionRes(DialogAction.NOTIFICATIONS_OFF, 1,
                R.attr.im_ic_notifications_off, ImUiResources.vkim_msg_header_menu_notifications_disable),

            OptionRes(DialogAction.GROUP_RECEIVE_MSGS_ENABLE, 1,
                R.attr.im_ic_receive_msgs_enable, ImUiResources.vkim_groups_receive_msg_enable),

            OptionRes(DialogAction.GROUP_RECEIVE_MSGS_DISABLE, 1,
                R.attr.im_ic_receive_msgs_disable, ImUiResources.vkim_groups_receive_msg_disable),

            OptionRes(DialogAction.GROUP_RECEIVE_NOTIFY_DISABLE, 1,
                R.attr.im_ic_receive_msgs_disable, ImUiResources.vkim_groups_receive_notify_disable),

            OptionRes(DialogAction.CLEAR_HISTORY, 1,
                R.attr.im_ic_clear_history, ImUiResources.vkim_clear_history),

            OptionRes(DialogAction.LEAVE, 1,
                R.attr.im_ic_leave_dialog, ImUiResources.vkim_msg_header_menu_leave_chat),

            OptionRes(DialogAction.LEAVE_CHANNEL, 1,
                R.attr.im_ic_leave_dialog, ImUiResources.vkim_msg_header_menu_leave_channel),

            OptionRes(DialogAction.RETURN, 1,
                R.attr.im_ic_return_to_dialog, ImUiResources.vkim_msg_header_menu_return_to_chat),

            OptionRes(DialogAction.RETURN_TO_CHANNEL, 1,
                R.attr.im_ic_return_to_dialog, ImUiResources.vkim_msg_header_menu_return_to_channel),

            OptionRes(DialogAction.AUDIO_BTN_AUDIO_CALL, 1,
                R.attr.im_ic_voip_call_audio, ImUiResources.vkim_msg_header_menu_call_with_audio),

            OptionRes(DialogAction.AUDIO_BTN_VIDEO_CALL, 1,
                R.attr.im_ic_voip_call_video, ImUiResources.vkim_msg_header_menu_call_with_video),

            OptionRes(DialogAction.VIDEO_BTN_VIDEO_CALL, 1,
                R.attr.im_ic_voip_call_video, ImUiResources.vkim_msg_header_menu_call_with_video),

            OptionRes(DialogAction.VIDEO_BTN_AUDIO_CALL, 1,
                R.attr.im_ic_voip_call_audio, ImUiResources.vkim_msg_header_menu_call_with_audio)
        )

        /**
         * One table row; iconResId is a theme attribute resolved when actions are built rather
         * than a drawable id, and a zero in either resource field leaves the matching icon or text
         * null.
         */
        data class OptionRes(val action: DialogAction, val group: Int, @AttrRes val iconResId: Int, @StringRes val labelResId: Int)
    }

    /**
     * Receives the decoded DialogAction on every click; while it is null, clicks are ignored.
     */
    var onActionClickListener: OnDialogActionClickListener? = null

    /**
     * Both shorter constructors chain into the three-argument one, so the click bridge is
     * installed however the view is created.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setActionClickListener(object : ActionClickListener {
            override fun onAction(action: Action) {
                // The id was set to the enum ordinal in setDialogActions, so indexing values()
                // recovers the same constant; an Action built from DialogAction.SEARCH carries
                // SEARCH.ordinal and maps back to SEARCH.
                val dialogAction = DialogAction.values()[action.id]
                onActionClickListener?.onActionClick(dialogAction)
            }
        })
    }

    private fun getThemeDrawable(@AttrRes attr: Int): Drawable? {
        // A zero attribute means no icon, giving a null drawable instead of attempting theme
        // resolution.
        return if (attr != 0) VKThemeHelper.resolveDrawable(attr) else null
    }

    private fun getThemeString(@StringRes res: Int): String? {
        // A zero string id likewise yields null text rather than a lookup through the view's
        // context.
        return if (res != 0) context.getString(res) else null
    }

    /**
     * Every entry of ACTIONS whose action appears in the given list becomes one Action; listed
     * values with no table entry are dropped, duplicates in the input still yield a single Action,
     * and an empty input passes an empty list to setActions. Passing [LEAVE, SEARCH] shows SEARCH
     * first and LEAVE second, since that is their order in ACTIONS.
     */
    fun setDialogActions(actions: List<DialogAction>) {
        this.setActions(
            ACTIONS
                .filter { actions.contains(it.action) }
                .map {
                    // Icons and labels are resolved on each call, so they follow the theme current
                    // at that moment rather than the one at construction.
                    Action(
                        id = it.action.ordinal,
                        group = it.group,
                        icon = getThemeDrawable(it.iconResId),
                        label = getThemeString(it.labelResId)
                    )
                }
        )
    }
}
