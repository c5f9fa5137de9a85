/*
 * Declares the calls between the live chat's presenter and its screen. The view hands out its
 * context, takes the presenter's adapter, and hears about scrolling and about added or removed
 * events. The presenter exposes the comment actions, the announcements and the per-author flags
 * that decide a comment's menu.
 */
package com.vk.libvideo.live.views.chat;

import android.content.Context;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.LiveStatNew;

import io.reactivex.Observable;

/** The live chat: its view and its presenter. */
public interface ChatContract {

    interface View {

        Context getContext();

        void setAdapter(ChatRecyclerAdapter adapter);

        void onChatReady();

        void scrollToBottom();

        void onEventAdded(LiveEventModel event);

        void onEventRemoved();
    }

    interface Presenter {

        boolean canComment();

        void start();

        void stop();

        void destroy();

        void cancelRequest();

        void openProfile(int from);

        void unlikeComment(int commentId, int ownerId);

        void likeComment(int commentId, int ownerId, int position);

        void deleteComment(int ownerId, int videoId, int commentId, boolean silent);

        void copyComment(int commentId, int ownerId, String text);

        void openVideo(int postId, int videoOwner, int position);

        void addEnterAnnouncement(LiveEventModel event);

        void addSubscribeAnnouncement(LiveEventModel event, Group group, UserProfile user);

        void addShareAnnouncement(LiveEventModel event, Group group, UserProfile user, VideoFile videoFile);

        void removeComment(LiveEventModel event, boolean isAnnouncement);

        void setLiveStat(LiveStatNew liveStat);

        /**
         * The returned flags decide which menu items the screen offers for the comment by
         * currentOwner at that position.
         */
        Observable<ChatPresenter.CommentFlags> loadComments(int currentOwner, int position);

        void removeEvent(LiveEventModel event);

        void addEvent(LiveEventModel event, boolean asReversed);

        void unbanUser(int from);

        /**
         * addedBySelf tells a comment the viewer just sent apart from one loaded from the server,
         * which the live screen passes as false.
         */
        void addComment(LiveEventModel event, boolean addedBySelf);

        void addMember(int from);

        void banUser(int from);

        void removeMember(int from);

        boolean isGroupChat();
    }
}
