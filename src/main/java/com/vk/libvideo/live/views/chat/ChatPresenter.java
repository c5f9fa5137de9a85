/*
 * Runs the chat of a live video. It owns the recycler adapter whose item list holds the chat
 * events, and it turns incoming comments and announcements into spannable text before appending
 * them. It also runs like, delete, ban, unban and friend or group actions through the live video
 * and live users controllers. Each of these actions first disposes the one held in
 * requestDisposable, so only the latest is tracked. start must run before announcements are added,
 * because it resolves the highlight color and attaches the adapter. Comments from the owner
 * identity are checked against echoes using lastCommentTime and a three-entry history of recent
 * texts.
 */
package com.vk.libvideo.live.views.chat;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.core.content.ContextCompat;

import com.vk.api.base.ApiUtils;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.video.VideoCommentLike;
import com.vk.bridges.UsersBridge;
import com.vk.bridges.VideoBridge;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.KeyboardUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.user.UserProfile;
import com.vk.dto.video.LiveVideoComment;
import com.vk.dto.video.VideoOwner;
import com.vk.emoji.Emoji;
import com.vk.libvideo.streaming.controllers.LiveUsersController;
import com.vk.libvideo.streaming.controllers.LiveVideoController;
import com.vk.libvideo.ColorRes;
import com.vk.libvideo.StringRes;
import com.vk.libvideo.live.base.ErrorDisplayHelper;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.log.L;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of the live video chat.
 */
public class ChatPresenter implements ChatContract.Presenter {

    private final ChatContract.View chatView;
    private final ChatRecyclerAdapter adapter;
    /**
     * Both controllers come from shared instances rather than being passed in, so every presenter
     * talks to the same controllers.
     */
    private final LiveVideoController liveVideoController = LiveVideoController.instance();
    private final LiveUsersController liveUsersController = LiveUsersController.instance();

    /**
     * Chooses both the flag rules in updateItemFlags and how addComment formats text; it is
     * assigned only in the constructor.
     */
    private boolean isGroupChat;
    /**
     * Either userProfile or group may be null; a non-null group switches ban and unban to the
     * group API and makes isOwnerUser compare against the video's owner id.
     */
    private final UserProfile userProfile;
    private final Group group;

    /**
     * Holds the one pending action request; the like, unlike and delete observers reset it to null
     * when they finish.
     */
    private Disposable requestDisposable;
    /**
     * loadComments disposes and clears this before building a new query.
     */
    private Disposable loadDisposable;
    /**
     * Wall-clock milliseconds of the last comment the owner added locally; echoes arriving within
     * 1500 ms of it are dropped.
     */
    private long lastCommentTime;
    /**
     * Maps comment text to event time in insertion order, capped at three entries; putting an
     * existing text again updates its time without moving it. Example: after adding a, b, c, d
     * only b, c, d remain.
     */
    LinkedHashMap<String, Long> recentComments = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            // Evaluated after each put, so the size briefly reaches four and the eldest entry is
            // then dropped.
            return size() > 3;
        }
    };

    /**
     * Resolved from the view's context in start; it stays 0 until then.
     */
    private int highlightColor;
    private VideoOwner videoOwner;
    private LiveStatNew liveStat;
    /**
     * Ids whose ban succeeded during this presenter's life and have not been unbanned since; only
     * the group branch of updateItemFlags reads it.
     */
    Set<Integer> bannedUserIds = new HashSet<>();

    public ChatPresenter(VideoOwner videoOwner, UserProfile userProfile,
                         Group group, boolean isGroupChat, ChatContract.View chatView) {
        this.userProfile = userProfile;
        this.group = group;
        this.videoOwner = videoOwner;
        this.chatView = chatView;
        this.isGroupChat = isGroupChat;
        // The adapter receives this presenter and the chat mode, so it must be built after
        // isGroupChat is set.
        adapter = new ChatRecyclerAdapter(this, isGroupChat);
    }

    /**
     * Per-comment display and permission flags; loadComments sets isVerified, showAuthor and
     * isFirstComment, and updateItemFlags fills the rest.
     */
    public class CommentFlags {
        public boolean isHighlighted;
        public boolean showAuthor;
        public boolean isFirstComment;
        public boolean isVerified;
        public boolean isPinned;
        public boolean canDelete;
        public boolean canBan;
        public boolean canBanUser;
        public boolean isReadOnly;
        public boolean canLike;
    }

    /**
     * Fills the permission flags for a comment author. In group chat, the video owner (by id or
     * negated id) gets read-only with nothing allowed, and everyone else gets highlight, delete
     * and like, with no pin. In a regular chat, the current group or user gets read-only with
     * nothing allowed, and every other author gets highlight, pin, delete, like and write access.
     */
    private void updateItemFlags(CommentFlags commentFlags, int from) {
        if (isGroupChat) {
            // Matches both the user form and the group form of the owner, e.g. ownerId 42 matches
            // from 42 or -42.
            if (from == videoOwner.ownerId || from == -videoOwner.ownerId) {
                commentFlags.isHighlighted = false;
                commentFlags.isPinned = false;
                commentFlags.isReadOnly = true;
                commentFlags.canDelete = false;
                commentFlags.canBan = false;
                commentFlags.canBanUser = false;
                commentFlags.canLike = false;
            } else {
                if (group != null) {
                    commentFlags.isHighlighted = true;
                    commentFlags.isPinned = false;
                    commentFlags.isReadOnly = true;
                    commentFlags.canDelete = true;
                    commentFlags.canBan = false;
                    commentFlags.canLike = true;

                    // Example: after banUser(7) completes, comments from 7 get canBanUser false
                    // until unbanUser(7) completes.
                    commentFlags.canBanUser = !bannedUserIds.contains(from);
                } else {
                    commentFlags.isHighlighted = true;
                    commentFlags.isPinned = false;
                    commentFlags.isReadOnly = true;
                    commentFlags.canDelete = true;
                    commentFlags.canBan = false;
                    commentFlags.canBanUser = true;
                    commentFlags.canLike = true;
                }
            }
        } else {
            // Group authors appear with negated ids, so group 10 posts as -10.
            if ((group != null && from == -group.id) || (userProfile != null && from == userProfile.uid)) {
                commentFlags.isHighlighted = false;
                commentFlags.isPinned = false;
                commentFlags.isReadOnly = true;
                commentFlags.canDelete = false;
                commentFlags.canBan = false;
                commentFlags.canBanUser = false;
                commentFlags.canLike = false;
            } else {
                commentFlags.isHighlighted = true;
                commentFlags.isPinned = true;
                commentFlags.isReadOnly = false;
                commentFlags.canDelete = true;
                commentFlags.canBan = false;
                commentFlags.canBanUser = false;
                commentFlags.canLike = true;
            }
        }
    }

    /**
     * Filters only comments whose author is the owner identity; all other authors pass. A
     * self-added comment records the wall-clock time and its text, and is allowed. A comment from
     * the server with the same author is rejected within 1500 ms of the last self-add, or if the
     * same text was recorded with an event time less than 3000 earlier. Example: self-add "hi" at
     * time 1000; an echo "hi" at time 2500 arriving 2 s later passes the first check, but 2500 -
     * 1000 = 1500 < 3000 rejects it.
     */
    private boolean checkCommentAllowed(int from, int eventId, String text, long time,
                                        boolean addedBySelf) {
        if (isOwnerUser(from)) {
            if (addedBySelf) {
                lastCommentTime = System.currentTimeMillis();
                recentComments.put(text, time);
                return true;
            } else {
                // This window uses the device clock, not the event's own time field.
                if (System.currentTimeMillis() - lastCommentTime < 1500) {
                    return false;
                }
                boolean allow = true;
                for (Map.Entry<String, Long> e : recentComments.entrySet()) {
                    // A negative difference also counts as below 3000, so an echo carrying an
                    // older time than the recorded one is rejected too.
                    if (e.getKey().equals(text) && time - e.getValue() < 3000) {
                        allow = false;
                        break;
                    }
                }
                return allow;
            }
        }
        return true;
    }

    @Override
    public boolean canComment(){
        return videoOwner.video.canComment;
    }

    /**
     * With a group, compares against the video's owner id rather than the group id; with neither
     * group nor user it returns false, so no comment is filtered.
     */
    private boolean isOwnerUser(int from) {
        if (group != null) {
            return videoOwner.video.ownerId == from;
        }
        if (userProfile != null) {
            return userProfile.uid == from;
        }
        return false;
    }

    /**
     * Removes only the first item with a matching id, through removeEvent, which refreshes the
     * whole list and notifies the view; the break ends iteration right after the list changes.
     */
    private void removeEventById(int id) {
        for (LiveEventModel e : adapter.getItems()) {
            if (e.id == id) {
                removeEvent(e);
                break;
            }
        }
    }

    /**
     * Must run before any add*Announcement call, since their highlighted spans use highlightColor.
     */
    @Override
    public void start() {
        highlightColor = ContextCompat.getColor(chatView.getContext(), ColorRes.live_white_chat_transparent);
        chatView.setAdapter(adapter);
        chatView.onChatReady();
    }

    @Override
    public void stop() {
    }

    /**
     * Only the action request is disposed here; loadDisposable is not touched.
     */
    @Override
    public void destroy() {
        cancelRequest();
    }

    @Override
    public void cancelRequest() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    @Override
    public void openProfile(int from) {
        if (liveStat != null) {
            liveStat.logProfileOpen(from);
        }
        UsersBridge.instance().openProfile(chatView.getContext(), from, false, null, null, null);
    }

    /**
     * Replaces any pending action with the unlike request; the emitted result is ignored and
     * success is reported in onComplete. Errors from API execution are shown with the API's own
     * message, and other errors go to ErrorDisplayHelper.
     */
    @Override
    public void unlikeComment(int commentId, int ownerId) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        DisposableObserver<VideoCommentLike.Result> observer = new
                DisposableObserver<VideoCommentLike.Result>() {

            @Override
            public void onNext(VideoCommentLike.Result result) {

            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                requestDisposable = null;
                if (e instanceof VKApiExecutionException) {
                    ApiUtils.showError(chatView.getContext(), (VKApiExecutionException) e);
                } else {
                    ErrorDisplayHelper.showError(e);
                }
            }

            @Override
            public void onComplete() {
                requestDisposable = null;
                ToastUtils.show(StringRes.live_comment_unlike_ok);
            }
        };
        liveVideoController.setCommentLiked(false, commentId, ownerId).subscribe(observer);
        // Stored after subscribing so that cancelRequest or the next action can dispose it.
        requestDisposable = observer;
    }

    /**
     * Same flow as unlikeComment; position is used only for the stats call after success.
     */
    @Override
    public void likeComment(int commentId, int ownerId, final int position) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        DisposableObserver<VideoCommentLike.Result> observer = new DisposableObserver<VideoCommentLike
                .Result>() {
            @Override
            public void onNext(VideoCommentLike.Result result) {

            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                requestDisposable = null;
                if (e instanceof VKApiExecutionException) {
                    ApiUtils.showError(chatView.getContext(), (VKApiExecutionException) e);
                } else {
                    ErrorDisplayHelper.showError(e);
                }
            }

            @Override
            public void onComplete() {
                requestDisposable = null;
                ToastUtils.show(StringRes.live_comment_like_ok);
                if (liveStat != null) {
                    liveStat.logCommentLike(position);
                }
            }
        };
        liveVideoController.setCommentLiked(true, commentId, ownerId).subscribe(observer);
        requestDisposable = observer;
    }

    /**
     * onNext removes the local chat item whose id equals commentId, so the chat updates as soon as
     * the server answers. silent suppresses both toasts, but the delete is still logged to stats
     * on completion.
     */
    @Override
    public void deleteComment(final int ownerId, final int videoId, final int commentId,
                              final boolean silent) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        DisposableObserver<Boolean> observer = new
                DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                removeEventById(commentId);
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                requestDisposable = null;
                if (!silent) {
                    ToastUtils.show(StringRes.error);
                }
            }

            @Override
            public void onComplete() {
                requestDisposable = null;
                if (!silent) {
                    ToastUtils.show(StringRes.live_comment_deleted);
                }
                if (liveStat != null) {
                    liveStat.logCommentDelete(commentId);
                }
            }
        };
        liveVideoController.deleteComment(ownerId, videoId, commentId).subscribe(observer);
        requestDisposable = observer;
    }

    /**
     * Logs, copies the text using the application context and shows a toast; no request is made,
     * so any pending action is left alone.
     */
    @Override
    public void copyComment(int commentId, int ownerId, String text) {
        if (liveStat != null) {
            liveStat.logCommentCopy(commentId);
        }
        KeyboardUtils.copyToClipboard(AppContextHolder.context, text);
        ToastUtils.show(StringRes.live_comment_copied);
    }

    /**
     * The int parameter shadows the field, so this.videoOwner.video is the video opened and the
     * int is passed on as the third argument.
     */
    @Override
    public void openVideo(int postId, int videoOwner, int position) {
        if (liveStat != null) {
            liveStat.logVideoOpen(position);
        }
        VideoBridge.get().openVideo(chatView.getContext(), this.videoOwner.video, videoOwner);
    }

    /**
     * Builds "start + name + end" from a gender-chosen pair of strings, with only the name colored
     * and set in a medium typeface. It appends to the end of the list, notifies that last index
     * and scrolls, without calling onEventAdded.
     */
    @Override
    public void addEnterAnnouncement(LiveEventModel liveEventModel) {
        if (chatView != null) {
            SpannableString spannableStart = new SpannableString(chatView.getContext().getString(liveEventModel.isFemale() ? StringRes.live_announce_friend_enter_female1 : StringRes
                    .live_announce_friend_enter_male1));
            SpannableString spannableEnd = new SpannableString(chatView.getContext().getString(liveEventModel.isFemale() ? StringRes.live_announce_friend_enter_female2
                    : StringRes.live_announce_friend_enter_male2));
            // The name is padded with spaces on both sides so it does not run into the surrounding
            // strings; the spans cover the padding too.
            Spannable spannableUsername = Emoji.instance().replaceEmoji(" " + liveEventModel
                    .getName() + " ");

            spannableUsername.setSpan(new ForegroundColorSpan(highlightColor), 0, spannableUsername
                    .length(), 0);
            spannableUsername.setSpan(new TypefaceSpan("sans-serif-medium"), 0, spannableUsername
                    .length(), 0);

            liveEventModel.formattedText = TextUtils.concat(spannableStart, spannableUsername, spannableEnd);

            adapter.getItems().add(liveEventModel);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            chatView.scrollToBottom();
        }
    }

    /**
     * A negative targetId means the subscription target is a group, which picks the group strings
     * and group.name; otherwise user.fullName is used. The caller must therefore pass a non-null
     * group or user that matches the sign of targetId.
     */
    @Override
    public void addSubscribeAnnouncement(LiveEventModel liveEventModel, Group group, UserProfile user) {
        if (chatView != null) {
            Spannable username = Emoji.instance().replaceEmoji(liveEventModel.getName() + " ");
            SpannableString subscribeStart = new SpannableString(chatView.getContext().getString(
                    liveEventModel.targetId < 0 ? (liveEventModel.isFemale() ? StringRes.live_announce_subscribed_group_female
                            : StringRes.live_announce_subscribed_group_male)
                            : (liveEventModel
                            .isFemale() ? StringRes.live_announce_subscribed_user_female
                            : StringRes.live_announce_subscribed_user_male)));

            // The target name is prefixed with a space and highlighted just like the leading
            // username.
            SpannableString subscribeEnd = new SpannableString(" " + (
                    liveEventModel.targetId < 0 ? (Emoji.instance().replaceEmoji(group.name)) : (Emoji
                            .instance().replaceEmoji(user.fullName))));

            username.setSpan(new ForegroundColorSpan(highlightColor), 0, username
                    .length(), 0);
            username.setSpan(new TypefaceSpan("sans-serif-medium"), 0, username
                    .length(), 0);

            subscribeEnd.setSpan(new ForegroundColorSpan(highlightColor), 0, subscribeEnd
                    .length(), 0);
            subscribeEnd.setSpan(new TypefaceSpan("sans-serif-medium"), 0, subscribeEnd
                    .length(), 0);

            liveEventModel.formattedText = TextUtils.concat(username, subscribeStart, subscribeEnd);

            adapter.getItems().add(liveEventModel);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            chatView.scrollToBottom();
        }
    }

    /**
     * Same layout as the subscribe announcement, with the shared video's title as the highlighted
     * tail, so videoFile must be non-null.
     */
    @Override
    public void addShareAnnouncement(LiveEventModel liveEventModel, Group group, UserProfile user,
                                     VideoFile videoFile) {
        if (chatView != null) {
            Spannable username = Emoji.instance().replaceEmoji(liveEventModel.getName() + " ");
            SpannableString shareStart = new SpannableString(chatView.getContext().getString(liveEventModel
                    .isFemale() ? StringRes.live_announce_shared_female : StringRes
                    .live_announce_shared_male));
            SpannableString shareEnd = new SpannableString(" " + (Emoji.instance().replaceEmoji(videoFile.title)));

            username.setSpan(new ForegroundColorSpan(highlightColor), 0, username
                    .length(), 0);
            username.setSpan(new TypefaceSpan("sans-serif-medium"), 0, username
                    .length(), 0);

            shareEnd.setSpan(new ForegroundColorSpan(highlightColor), 0, shareEnd
                    .length(), 0);
            shareEnd.setSpan(new TypefaceSpan("sans-serif-medium"), 0, shareEnd
                    .length(), 0);

            liveEventModel.formattedText = TextUtils.concat(username, shareStart, shareEnd);

            adapter.getItems().add(liveEventModel);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            chatView.scrollToBottom();
        }
    }

    /**
     * Finds the item by id and removes it by index, using notifyItemRemoved for a single-item
     * update instead of removeEvent's full refresh. Removing inside the for-each works only
     * because the loop breaks right after.
     */
    @Override
    public void removeComment(LiveEventModel liveEventModel, boolean isAnnouncement) {
        int p = 0;
        for (LiveEventModel e : adapter.getItems()) {
            if (e.id == liveEventModel.id) {
                adapter.getItems().remove(p);
                adapter.notifyItemRemoved(p);
                break;
            }
            p++;
        }
    }

    @Override
    public void setLiveStat(LiveStatNew liveStat) {
        this.liveStat = liveStat;
    }

    /**
     * Returns a cold observable that the caller subscribes to, zipping the comment page with the
     * author's profile into one CommentFlags. Authors with negative ids are resolved as groups,
     * with showAuthor false. Positive ids are resolved as users, with showAuthor true only for
     * non-friends. isFirstComment is true when the page is non-empty and its first comment is not
     * liked; updateItemFlags then fills the permissions.
     */
    @Override
    public Observable<CommentFlags> loadComments(final int currentOwner, int position) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        Observable<List<LiveVideoComment>> getComments = liveVideoController.getComments(videoOwner.video.videoId, videoOwner.video.ownerId, position);
        Observable<UserProfile> getUser;
        Observable<Group> getGroup;

        getUser = liveUsersController.getUser(currentOwner);
        // Both lookups are created, but only one enters the returned chain: currentOwner -15 uses
        // getGroup(15), while for owner 15 the getGroup(-15) observable is left out.
        getGroup = liveUsersController.getGroup(currentOwner * -1);

        return (currentOwner < 0) ? Observable.zip(getComments,
                getGroup,
                new BiFunction<List<LiveVideoComment>, Group, CommentFlags>() {
                    @Override
                    public CommentFlags apply(List<LiveVideoComment> liveVideoComments, Group ownerGroup) throws Exception {
                        CommentFlags commentFlags = new CommentFlags();
                        commentFlags.isVerified = liveUsersController.isGroupVerified(ownerGroup);
                        commentFlags.showAuthor = false;
                        // Example: an empty page or a first comment with isLiked true both give
                        // false.
                        commentFlags.isFirstComment = !liveVideoComments.isEmpty() && !liveVideoComments.get(0).isLiked;
                        updateItemFlags(commentFlags, currentOwner);
                        return commentFlags;
                    }
                }) : Observable.zip(getComments, getUser,
                new BiFunction<List<LiveVideoComment>, UserProfile, CommentFlags>() {
                    @Override
                    public CommentFlags apply(List<LiveVideoComment> liveVideoComments, UserProfile user) throws Exception {
                        CommentFlags commentFlags = new CommentFlags();
                        commentFlags.isVerified = liveUsersController.isUserVerified(user);
                        commentFlags.showAuthor = !user.isFriend;
                        commentFlags.isFirstComment = !liveVideoComments.isEmpty() && !liveVideoComments.get(0).isLiked;
                        updateItemFlags(commentFlags, currentOwner);
                        return commentFlags;
                    }
                }
        );
    }

    /**
     * Removes by equality and refreshes the whole list, then tells the view so it can react to the
     * removal.
     */
    @Override
    public void removeEvent(LiveEventModel eventModel) {
        adapter.getItems().remove(eventModel);
        adapter.notifyDataSetChanged();
        chatView.onEventRemoved();
    }

    /**
     * Appends the event as given, with no formatting or echo filtering, unlike addComment.
     */
    @Override
    public void addEvent(LiveEventModel eventModel, boolean asReversed) {
        if (chatView != null) {
            adapter.getItems().add(eventModel);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            chatView.scrollToBottom();
            chatView.onEventAdded(eventModel);
        }
    }

    /**
     * With a group, the author is unbanned in that group whatever the sign of from; without a
     * group, only positive (user) ids are handled, and a negative id just cancels the pending
     * action. Success removes the id from bannedUserIds.
     */
    @Override
    public void unbanUser(final int from) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (group != null) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    // Set.remove takes an Object, so the int is boxed and removed by value.
                    bannedUserIds.remove(from);
                    ToastUtils.show(StringRes.live_comment_user_unbanned);
                }
            };
            liveUsersController.unbanInGroup(group.id, from).subscribe(observer);
            requestDisposable = observer;
        } else if (from > 0) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    bannedUserIds.remove(from);
                    ToastUtils.show(StringRes.live_comment_user_unbanned);
                }
            };
            liveUsersController.unbanUser(from).subscribe(observer);
            requestDisposable = observer;
        }
    }

    /**
     * The echo check runs before the empty-text check because of the && order, so an empty
     * self-added text is still recorded in the history. Accepted comments get owner marking,
     * formatted text and a non-breaking name before being appended.
     */
    @Override
    public void addComment(LiveEventModel liveEventModel, boolean addedBySelf) {
        if (chatView != null && checkCommentAllowed(liveEventModel.fromId, liveEventModel.id, liveEventModel.text,
                liveEventModel.time, addedBySelf)
                && !TextUtils.isEmpty(liveEventModel.text)) {
            // Compares with the video's owner id; the flag is only ever set here, never cleared.
            if (videoOwner.video.ownerId == liveEventModel.fromId) {
                liveEventModel.isOwner = true;
            }
            // Group chat only replaces emoji; a regular chat first runs the text through
            // VideoBridge's comment formatting, then replaces emoji.
            if (isGroupChat) {
                liveEventModel.formattedText = Emoji.instance().replaceEmoji(liveEventModel
                        .text);
            } else {
                liveEventModel.formattedText = Emoji.instance().replaceEmoji(VideoBridge.get().formatCommentText(liveEventModel.text));
            }
            // Spaces become non-breaking so a multi-word name does not wrap in the middle.
            liveEventModel.formattedName = Emoji.instance().replaceEmoji(liveEventModel
                    .getName().replace(" ", "\u00A0"));
            adapter.getItems().add(liveEventModel);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            chatView.scrollToBottom();
            chatView.onEventAdded(liveEventModel);
        }
    }

    /**
     * Negative ids are groups, added by the positive group id; zero and positive ids go to
     * addFriend, whose result type is Integer rather than Boolean. Only toasts follow and no local
     * state changes.
     */
    @Override
    public void addMember(final int from) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (from < 0) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    ToastUtils.show(StringRes.live_comment_group_added);
                }
            };
            liveUsersController.addGroup(-from).subscribe(observer);
            requestDisposable = observer;
        } else {
            DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    ToastUtils.show(StringRes.live_comment_user_added);
                }
            };
            liveUsersController.addFriend(from).subscribe(observer);
            requestDisposable = observer;
        }
    }

    /**
     * Mirrors unbanUser: with a group the ban is placed in that group, otherwise only positive ids
     * are banned. On success the id joins bannedUserIds and the ban is logged to stats.
     */
    @Override
    public void banUser(final int from) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (group != null) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    bannedUserIds.add(from);
                    ToastUtils.show(StringRes.live_comment_user_banned);
                    if (liveStat != null) {
                        liveStat.logUserBan(from);
                    }
                }
            };
            liveUsersController.banInGroup(group.id, from).subscribe(observer);
            requestDisposable = observer;
        } else if (from > 0) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    bannedUserIds.add(from);
                    ToastUtils.show(StringRes.live_comment_user_banned);
                    if (liveStat != null) {
                        liveStat.logUserBan(from);
                    }
                }
            };
            liveUsersController.banUser(from).subscribe(observer);
            requestDisposable = observer;
        }
    }

    /**
     * Mirrors addMember: negative ids remove the group by its positive id, and the rest go to
     * removeFriend; only a toast reports the outcome.
     */
    @Override
    public void removeMember(final int from) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (from < 0) {
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    ToastUtils.show(StringRes.live_comment_group_removed);
                }
            };
            liveUsersController.removeGroup(-from).subscribe(observer);
            requestDisposable = observer;
        } else {
            DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer result) {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(StringRes.live_comment_some_error);
                }

                @Override
                public void onComplete() {
                    ToastUtils.show(StringRes.live_comment_user_removed);
                }
            };
            liveUsersController.removeFriend(from).subscribe(observer);
            requestDisposable = observer;
        }
    }

    @Override
    public boolean isGroupChat() {
        return isGroupChat;
    }

}
