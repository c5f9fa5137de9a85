/*
 * Gathers user actions on feed entries into one singleton: liking, deleting, pinning, hiding,
 * banning, reporting, editing, topics and favorites. Most actions build an API request and run it
 * through toUiObservable, often with a progress indicator tied to the given context. On success
 * they fire event 102 on NewsfeedController's notification center with the affected entry, and
 * failures become a toast or a log line. Liking is optimistic: local state changes first and is
 * rolled back if the request fails, while likedIds allows at most one like request per item at a
 * time.
 */
package com.vk.newsfeed.controllers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast

import shared.vk.api.wall.WallPin

import com.vk.api.adsint.AdsintHideAd
import com.vk.api.groups.GroupsGetById
import com.vk.api.newsfeed.NewsfeedAddBan
import com.vk.api.wall.WallCloseComments
import com.vk.api.wall.WallEdit
import com.vk.api.wall.WallOpenComments
import com.vk.api.wall.WallRestore
import com.vk.api.wall.WallSetFixed
import com.vk.api.wall.WallSubscribe
import com.vk.common.links.openPost
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.dialogs.bottomsheet.ContentSnapStrategy
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.extensions.wrapProgress
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.core.util.getColorCompat
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.PostTopic
import com.vk.dto.newsfeed.entries.Digest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.dto.newsfeed.entries.Videos
import com.vk.extensions.dpToPx
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveMetaInfo
import com.vk.log.L
import com.vk.newsfeed.adapters.PostTopicsAdapter
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.webapp.fragments.ReportFragment
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedDoubtCategory
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.api.newsfeed.NewsfeedSetPostTopic
import com.vtosters.lite.api.newsfeed.NewsfeedUnsubscribe
import com.vtosters.lite.api.wall.WallArchive
import com.vtosters.lite.api.wall.WallDelete
import com.vtosters.lite.api.wall.WallLike
import com.vtosters.lite.api.wall.WallReveal
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.auth.VKAuth
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Groups
import com.vtosters.lite.data.PostInteract

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Collections
import java.util.WeakHashMap

import kotlin.math.abs

/**
 * A Kotlin object, so likedIds and disposables are single instances shared by every caller for the
 * life of the process.
 */
object PostsController {

    // Ids of likables whose like request is still running
    private val likedIds = ArrayList<Long>()
    /**
     * Collects the subscriptions of most requests started here; nothing in this object disposes or
     * clears it. They are held weakly: a running request's chain holds its subscription, and a
     * finished one leaves the set with what its callbacks hold (contexts, listeners).
     */
    private val disposables: MutableSet<Disposable> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Overload with fewer parameters: forwards null for onUnlock and leaves adsInfo at its default
     * of null.
     */
    fun setLiked(item: Likable, like: Boolean, context: Context, subscreenName: String) = setLiked(item, like, context, subscreenName, null)

    /**
     * Changes the local state at once and sends at most one request per item. Example: liking an
     * item with 10 likes sets liked to true and likesCount to 11, then fires event 102. If the
     * request fails, liked goes back to false and the count goes back to the saved 10. While a
     * request for the same id is still running, later calls only change the local state and send
     * nothing.
     */
    fun setLiked(item: Likable, like: Boolean, context: Context, subscreenName: String, onUnlock: (() -> Unit)? = null, adsInfo: String? = null) {
        // When the user is not authorized, the method returns before changing any state.
        if (!VKAuth.ensureAuthorized(context)) return
        // A VideoFile is wrapped into a Videos entry so it goes through the same NewsEntry event
        // path; any other likable is used as it is.
        val data: Likable = if (item is VideoFile) Videos.fromVideoFile(item) else item
        // The in-flight key is the entry's hashCode widened to Long, so two objects with equal
        // hash codes share one slot.
        val id = data.hashCode().toLong()
        data.liked = like
        // The count before the change, kept so a failure can restore it exactly.
        val likesCount = data.likesCount
        data.likesCount = likesCount + if (like) 1 else -1
        NewsfeedController.notificationCenter().fire(102, data as NewsEntry)
        if (data is Photos) notifyPhotoUpdate(data)
        // The local update above has already happened; only the network request is skipped while
        // one for this id is pending.
        if (likedIds.contains(id)) return
        likedIds.add(id)
        // A null or empty adsInfo selects the plain factory; otherwise adsInfo is passed to the
        // request. A null result means no request is sent.
        val likeApi = if (adsInfo.isNullOrEmpty()) WallLike.create(data, like) else WallLike.create(data, like, adsInfo)
        if (likeApi != null) {
            // The ref parameter carries the caller's subscreen name.
            likeApi.param("ref", subscreenName)
            likeApi.toUiObservable().subscribe({
                likedIds.remove(id)
                onUnlock?.invoke()
            }, { error ->
                likedIds.remove(id)
                // The rollback restores the opposite flag and the saved count, not a recomputed
                // count.
                data.liked = !like
                data.likesCount = likesCount
                NewsfeedController.notificationCenter().fire(102, data)
                if (data is Photos) notifyPhotoUpdate(data)
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            }).also { disposables.add(it) }
        }
    }

    /**
     * Photo entries also fire event 113 with the first item's photo; nothing is fired when there
     * is no first photo.
     */
    private fun notifyPhotoUpdate(item: Photos) {
        val photo = item.first()?.photo ?: return
        NewsfeedController.notificationCenter().fire(113, photo)
    }

    /**
     * Sets the owner's label only when the entry is Ownable and has a non-null owner; otherwise it
     * does nothing.
     */
    private fun updateOwnerLabel(entry: NewsEntry, label: String) {
        (entry as? Ownable)?.owner?.label = label
    }

    fun copyLink(item: NewsEntry) {
        // Returns silently when the clipboard service is not available as a ClipboardManager.
        val clipboard = AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // Builds the link from the entry's linkPath on the web host; the clip label is null.
        val clip = ClipData.newPlainText(null, "https://vk.com/${item.linkPath}")
        clipboard.setPrimaryClip(clip)
        // Shows a confirmation toast from a string resource.
        ToastUtils.show(R.string.link_copied)
    }

    fun openPostLink(post: Post) {
        // Does nothing when the post link has no URL. FLAG_ACTIVITY_NEW_TASK is required because
        // the activity is started from the application context rather than from an activity.
        val url = post.link.url ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        AppContextHolder.context.startActivity(intent)
    }

    fun openMobilePost(item: NewsEntry) {
        // Opens the mobile web page for the entry's linkPath under the same application-context
        // rule.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.vk.com/${item.linkPath}")).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        AppContextHolder.context.startActivity(intent)
    }

    fun showDeleteDialog(context: Context, entry: NewsEntry) {
        // Picks the message resource by entry type: types 1 and 9 share one message, type 2 has
        // its own, and every other type gets a default.
        val message = when (entry.type) {
            1 -> R.string.delete_photo_confirm
            2 -> R.string.delete_video_confirm
            9 -> R.string.delete_photo_confirm
            else -> R.string.delete_confirm
        }
        // The positive button deletes only when the entry is a Post; for any other entry the
        // dialog just closes.
        VkAlertDialog.Builder(context).setTitle(R.string.confirm).setMessage(message).setPositiveButton(R.string.yes, { _, _ -> if (entry is Post) deletePost(entry, context) }).setNegativeButton(R.string.no, null).show()
    }

    fun deletePost(post: Post, context: Context) {
        // The deletion is addressed by owner id, post id and post type.
        val api = WallDelete(post.ownerId, post.postId, post.type)
        api.toUiObservable().wrapProgress(context).subscribe({
            // On success, event 102 carries the post; the post object itself is not modified here.
            NewsfeedController.notificationCenter().fire(102, post)
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * A null post returns at once. When onSuccess is given, it replaces the default event 102
     * rather than running in addition to it.
     */
    fun pinPost(post: Post?, context: Context, onSuccess: Runnable? = null) {
        if (post == null) {
            return
        }
        val pinPostRequest = WallPin(post.ownerId, post.postId)
        pinPostRequest.toUiObservable().wrapProgress(context).subscribe({
            if (onSuccess != null) {
                onSuccess.run()
            } else {
                NewsfeedController.notificationCenter().fire(102, post)
            }
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * Follows the same success rule as pinPost: a given callback replaces event 102.
     */
    fun restorePost(context: Context, post: Post, onSuccess: Runnable? = null) {
        val api = WallRestore(post.ownerId, post.postId)
        api.toUiObservable().wrapProgress(context).subscribe({
            if (onSuccess != null) {
                onSuccess.run()
            } else {
                NewsfeedController.notificationCenter().fire(102, post)
            }
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * Success has no local effect; only a failure is shown.
     */
    fun archivePost(context: Context, post: Post) {
        val api = WallArchive(post.ownerId, post.postId)
        api.toUiObservable().wrapProgress(context).subscribe({ }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * Chooses the hiding path by entry kind. Ad entries are hidden through the ad API, a Post bans
     * either its author or its source, and any other Ownable bans its owner. Entries of no listed
     * kind are only tracked. The hide interaction is always tracked first, before any request.
     */
    fun hideEntry(context: Context, entry: NewsEntry, screen: String, section: String = "always") {
        PostInteract.create(entry, screen)?.track(PostInteract.Type.hide)
        if (entry is ShitAttachment) {
            val hideAdWithAdsInt = AdsintHideAd(entry.adData, AdsintHideAd.ObjectType.ad)
            // markInternal is called before the request is sent. Failures here are only logged,
            // with no toast, and the subscription is not added to disposables.
            hideAdWithAdsInt.markInternal()
            hideAdWithAdsInt.toUiObservable().subscribe({ NewsfeedController.notificationCenter().fire(102, entry) }, { L.w(it.toString()) })
        } else if (entry is PromoPost) {
            val hideAdWithAdsInt = AdsintHideAd(entry.adData, AdsintHideAd.ObjectType.ad)
            hideAdWithAdsInt.markInternal()
            hideAdWithAdsInt.toUiObservable().subscribe({ NewsfeedController.notificationCenter().fire(102, entry) }, { L.w(it.toString()) })
        } else if (entry is Ownable) {
            if (entry is Post) {
                val sourceId: Int
                val sourceName: String?
                val copyright = entry.copyright
                if (copyright != null) {
                    sourceId = copyright.ownerId
                    sourceName = copyright.screenName
                } else {
                    sourceId = entry.repost?.owner?.uid ?: 0
                    sourceName = entry.repost?.owner?.screenName
                }
                if (sourceId != 0) {
                    // Fallback names: a positive id becomes "id" plus the number, and a negative
                    // id becomes "club" plus its absolute value, e.g. -42 gives club42.
                    val name = sourceName ?: if (sourceId > 0) "id$sourceId" else "club${abs(sourceId)}"
                    val authorId = entry.owner.uid
                    val userName = entry.owner.screenName ?: if (authorId > 0) "id$authorId" else "club${abs(authorId)}"
                    // The user chooses whom to ban: index 0 bans the post author and index 1 bans
                    // the source.
                    VkAlertDialog.Builder(context).setTitle(R.string.hide_posts_of).setItems(arrayOf<String>(userName, name), {
                        _, i -> addBan(context, entry, if (i == 0) authorId else sourceId, screen, section)
                    }).show()
                } else {
                    // Without a source, the ban targets the post's ownerId, not author.uid.
                    addBan(context, entry, entry.ownerId, screen, section)
                }
            } else {
                val owner = entry.owner
                // A non-post Ownable with no owner does nothing.
                if (owner != null) {
                    addBan(context, entry, owner.uid, screen, section)
                }
            }
        }
    }

    /**
     * The track code is sent only for Post entries; other entries pass null.
     */
    private fun addBan(context: Context, entry: NewsEntry, ownerId: Int, screen: String, section: String) {
        val track = (entry as? Post)?.trackData?.trackCode
        val api = NewsfeedAddBan(ownerId, screen, track, section)
        api.toUiObservable().wrapProgress(context).subscribe({ }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    fun subscribeToOwner(context: Context, entry: NewsEntry, subscribe: Boolean) {
        // An owner id of 0, or one equal to the current account's uid, skips the request, so this
        // method never subscribes the user to themselves.
        val ownerId = (entry as Ownable).owner?.uid ?: 0
        if (ownerId != 0 && ownerId != VKAccountManager.current().uid) {
            val api = WallSubscribe(ownerId, subscribe)
            api.toUiObservable().wrapProgress(context).subscribe({
                NewsfeedController.notificationCenter().fire(102, entry)
            }, { error ->
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            }).also { disposables.add(it) }
        }
    }

    fun ignoreEntry(context: Context, entry: NewsEntry, screen: String, removeItem: Boolean = true) {
        // Entries rejected by canIgnore are left untouched, with no tracking and no request.
        if (NewsfeedIgnoreItem.canIgnore(entry)) {
            val postInteract = PostInteract.create(entry, screen)
            postInteract?.track(PostInteract.Type.hide)
            val api = NewsfeedIgnoreItem(entry, screen)
            api.toUiObservable().wrapProgress(context).subscribe({
                // When removeItem is false, the request still runs but no event is fired, so the
                // entry stays in place.
                if (removeItem) NewsfeedController.notificationCenter().fire(102, entry)
            }, { error ->
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            }).also { disposables.add(it) }
            // The digest analytics event is sent right after the request starts, without waiting
            // for its result.
            if (entry is Digest) {
                val event = Analytics.event("digest_hide")
                event.put("track_code", entry.trackCode)
                event.send()
            }
        }
    }

    /**
     * Fills the report builder according to the entry kind; an entry of any other kind opens the
     * report with no type or ids set. The default requestCode is -1.
     */
    fun reportEntry(impl: FragmentImpl, entry: NewsEntry, fromScreen: String?, requestCode: Int = -1) {
        val builder = ReportFragment.Builder()
        if (entry is Photos) {
            builder.type("photo")
            builder.itemId(entry.itemId)
            builder.ownerId(entry.ownerId)
        } else if (entry is Videos) {
            builder.type("video")
            // Videos take their ids from the first video; when there is none, only the type is
            // set.
            entry.first()?.video?.also {
                builder.itemId(it.videoId)
                builder.ownerId(it.ownerId)
            }
        } else if (entry is Post) {
            builder.type("wall")
            builder.itemId(entry.postId)
            builder.ownerId(entry.ownerId)
        } else if (entry is PromoPost) {
            builder.type("ad")
            builder.ad(entry.adData, entry)
        } else if (entry is ShitAttachment) {
            builder.type("ad")
            builder.ad(entry.adData, entry)
        }
        if (fromScreen != null) {
            builder.ref(fromScreen)
        }
        builder.openForResult(impl, requestCode)
    }

    fun showAdsDebug(context: Context, debugHtml: String) {
        // The WebView is destroyed when the dialog is dismissed.
        val view = WebView(context).apply { loadData(debugHtml, "text/html", "UTF-8") }
        VkAlertDialog.Builder(context).setTitle("Ads Debug").setView(view).setPositiveButton(R.string.close, null).show().setOnDismissListener { view.destroy() }
    }

    fun unsubscribeEntry(entry: NewsEntry) {
        // Only photo, video and post entries produce a request. Any other entry yields null, and
        // nothing is sent.
        val api = when (entry) {
            is Photos -> NewsfeedUnsubscribe(entry.ownerId, entry.itemId, entry.type)
            is Videos -> entry.first()?.video?.let {
                NewsfeedUnsubscribe(it.ownerId, it.videoId, entry.type)
            }
            is Post -> NewsfeedUnsubscribe(entry.ownerId, entry.postId, entry.type).also {
                // Posts of type topic or market add their postType as an extra type parameter.
                if (entry.postType == "topic" || entry.postType == "market") {
                    it.param("type", entry.postType)
                }
            }
            else -> null
        }
        if (api != null) {
            api.toUiObservable().subscribe({ NewsfeedController.notificationCenter().fire(102, entry) }, { L.w(it.toString()) }).also { disposables.add(it) }
        }
    }

    /**
     * The default text is the post's current text. saveEditedPost passes back the rejected text so
     * that the user's edit is kept.
     */
    private fun showEditDialog(context: Context, post: Post, text: String? = post.text) {
        val editText = EditText(context).apply { setText(text); setLines(4); gravity = Gravity.TOP; setSelection(length()) }
        val frameLayout = FrameLayout(context).apply {
            // Adds 21dp of horizontal padding around the input field.
            val padding = context.resources.dpToPx(21f)
            setPadding(padding, 0, padding, 0)
            addView(editText)
        }
        VkAlertDialog.Builder(context).setTitle(R.string.action_edit).setView(frameLayout).setPositiveButton(R.string.save, { _, _ -> saveEditedPost(context, post, editText.text.toString()) }).setNegativeButton(R.string.cancel, null).show()
    }

    private fun saveEditedPost(context: Context, post: Post, text: String) {
        // The existing attachments are sent unchanged, so only the text differs.
        val api = WallEdit(post.postId, post.ownerId, text, post.attachments)
        api.toUiObservable().wrapProgress(context).subscribe({
            // The local text is updated only after the server accepts the edit.
            post.text = text
            NewsfeedController.notificationCenter().fire(102, post)
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            // On failure the dialog reopens, filled with the text the user typed.
            showEditDialog(context, post, text)
        }).also { disposables.add(it) }
    }

    private fun setPostTopic(context: Context, post: Post, topic: PostTopic) {
        // Sends the post's trackData track code together with the topic id.
        val api = NewsfeedSetPostTopic(post.ownerId, post.postId, topic.id, post.trackData.trackCode)
        api.toUiObservable().wrapProgress(context).subscribe({
            NewsfeedController.notificationCenter().fire(102, post)
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * Requests the opposite of the current state of flag bit 1024. This method does not subscribe;
     * the caller receives the result and handles the post's flags.
     */
    fun setFixedPost(post: Post, context: Context): Observable<Boolean> {
        val pin = WallSetFixed(post.postId, post.ownerId, !post.flags.isSet(1024))
        return pin.toUiObservable().wrapProgress(context)
    }

    /**
     * True only for the three discover section names.
     */
    private fun isDiscoverSection(section: String?) = when (section) {
        "discover_topics", "discover", "discover_full" -> true
        else -> false
    }

    /**
     * True for Ownable entries other than Videos.
     */
    private fun isOwnableNonVideo(entry: NewsEntry) = entry is Ownable && entry !is Videos

    fun toggleComments(context: Context, post: Post): Observable<Boolean> {
        // If bit 33554432 is set, the close request is chosen, otherwise the open request; as with
        // setFixedPost, the caller subscribes.
        val wall = if (post.flags.isSet(33554432)) {
            WallCloseComments(post.postId, post.ownerId)
        } else {
            WallOpenComments(post.postId, post.ownerId)
        }
        return wall.toUiObservable().wrapProgress(context)
    }

    /**
     * A null post is ignored. Success fires event 102, and a failure is only logged.
     */
    fun reportDoubt(post: Post?, reason: String) {
        if (post == null) {
            return
        }
        val doubt = NewsfeedDoubtCategory(post.ownerId, post.postId, post.trackCode, reason)
        doubt.toUiObservable().subscribe({ NewsfeedController.notificationCenter().fire(102, post) }, { L.w(it.toString()) }).also { disposables.add(it) }
    }

    /**
     * Only a failure has a visible effect.
     */
    fun revealPost(context: Context, post: Post) {
        val api = WallReveal(post.ownerId, post.postId)
        api.toUiObservable().wrapProgress(context).subscribe({ }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * Chooses the editor by post kind. Reposts get the inline text dialog and stop there. Replies
     * and ordinary posts get a posting builder. Suggested posts first resolve their group and then
     * open the builder from inside the subscribe callback.
     */
    fun openPostMenu(activity: Activity, post: Post, requestCode: Int = -1) {
        if (post.repost != null) {
            showEditDialog(activity, post, post.text)
            return
        }
        var builder: PostingFragmentBuilder? = null
        when (post.postType) {
            "reply" -> builder = PostingFragmentBuilder.create().also { it.editReply(post) }
            "suggest" -> {
                // Negates the owner id before the group lookup, e.g. an ownerId of -15 looks up
                // group 15.
                val ownerId = -post.ownerId
                val group = Groups.getById(ownerId)
                // Uses the group from Groups when it is present there; otherwise it requests the
                // group from the API.
                val groups: Observable<Group> = if (group == null) GroupsGetById(ownerId).toUiObservable() else Observable.just(group)
                groups.subscribe({ loadedGroup ->
                    openBuilder(PostingFragmentBuilder.create().also { it.editSuggestion(post, loadedGroup) }, activity, requestCode)
                }, { L.w(it.toString()) })
            }
            else -> builder = PostingFragmentBuilder.create().also { it.editPost(post) }
        }
        // When flag bit 8388608 is set, a confirmation sheet is shown first. The builder is still
        // null for suggested posts, so they skip both this sheet and the direct open below.
        if (post.flags.isSet(8388608)) {
            builder?.also { showPostSheet(it, activity, requestCode) }
            return
        }
        builder?.also { openBuilder(it, activity, requestCode) }
    }

    private fun openBuilder(postBuilder: PostingFragmentBuilder, activity: Activity, requestCode: Int) {
        // A requestCode of -1 means no result is expected.
        if (requestCode != -1) {
            postBuilder.openForResult(activity, requestCode)
        } else {
            postBuilder.open(activity)
        }
    }

    private fun showPostSheet(postBuilder: PostingFragmentBuilder, activity: Activity, requestCode: Int) {
        ModalBottomSheet.Builder(activity).apply {
            setIcon(RecoloredDrawable(activity.getDrawable(R.drawable.ic_edit_48), activity.getColorCompat(R.color.icon_tint)))
            setTitle(R.string.topic_edit_title)
            setMessage(R.string.topic_edit_message)
            setNegativeButton(R.string.cancel, { _, _ -> })
            // Only the positive button goes on to the editor; the negative button just closes the
            // sheet.
            setPositiveButton(R.string.continue_button, { _, _ -> openBuilder(postBuilder, activity, requestCode) })
        }.show()
    }

    fun openPostOwner(context: Context, post: Post) {
        // Opens the repost's source post using an ownerId_postId key, e.g. owner -1 and post 5
        // give "-1_5". A post without a repost does nothing.
        post.repost?.also {
            openPost(context, "${it.ownerId}_${it.postId}", null, null)
        }
    }

    fun setTopic(context: Context, post: Post?) {
        if (post == null) return
        // Topics load with a progress indicator, and the picker opens with the post's current
        // topicId preselected.
        val types = NewsfeedController.postTopics()
        types.wrapProgress(context).subscribe({ topics ->
            showTopicPicker(context, topics, post.topicId) { topic -> setPostTopic(context, post, topic) }
        }, { error ->
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }).also { disposables.add(it) }
    }

    /**
     * The confirm button passes the adapter's selected topic to the listener, or does nothing when
     * no topic is selected.
     */
    fun showTopicPicker(context: Context, topics: List<PostTopic>, selectedId: Int, onSelectListener: (PostTopic) -> Unit) {
        val adapter = PostTopicsAdapter()
        adapter.setItems(topics)
        adapter.setSelectedId(selectedId)
        val sheet = ModalBottomSheet.Builder(context).apply {
            setTitle(R.string.news_topic)
            setContentSnapStrategy(ContentSnapStrategy(false))
            setAdapter(adapter)
            setPositiveButton(R.string.done, { _, _ -> adapter.selectedTopic?.let(onSelectListener) })
        }
        val shown = sheet.show()
        // Selecting an item in the adapter only dismisses the sheet. The listener is set after
        // show() so that it can refer to the shown instance.
        adapter.setOnSelectListener { shown.dismiss() }
    }

    /**
     * Posts are saved directly and promo posts save their inner post; any other entry is only
     * logged.
     */
    fun addToFave(context: Context, entry: NewsEntry, description1: String, description2: String? = null) {
        if (entry is Post) {
            // FaveMetaInfo receives the two descriptions in swapped order: description2 first,
            // then description1.
            FaveController.addFave(context, entry, FaveMetaInfo(description2, description1))
        } else if (entry is PromoPost) {
            FaveController.addFave(context, entry.post, FaveMetaInfo(description2, description1))
        } else {
            L.w("Can't add to fave $entry")
        }
    }
}
