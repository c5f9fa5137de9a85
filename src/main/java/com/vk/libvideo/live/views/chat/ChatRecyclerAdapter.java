/*
 * Rows are single TextViews built in code and bound from the list that getItems returns, which is
 * the adapter's own list, so whoever changes that list must notify the adapter. A row counts as a
 * comment when its formatted name is set; otherwise it is an announcement and takes no taps.
 */
package com.vk.libvideo.live.views.chat;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.util.Screen;
import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.chat.g.CommentRoundedDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the live chat: a comment shows its author's name and text (the stream owner's on a
 * rounded starred background), an announcement its formatted text. A tap on a comment goes to the listener.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onCommentClick(LiveEventModel comment, int position);
    }

    private final List<LiveEventModel> items = new ArrayList<>();
    /**
     * While null, comment taps have no effect.
     */
    public Listener listener;

    public ChatRecyclerAdapter(ChatPresenter presenter, boolean isGroupChat) {
    }

    public List<LiveEventModel> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(Screen.dp(12f), Screen.dp(4f), Screen.dp(12f), Screen.dp(4f));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final LiveEventModel item = items.get(position);
        TextView row = (TextView) holder.itemView;
        if (item.formattedName == null) {
            row.setText(item.formattedText);
            // Cleared because a recycled row may still carry a comment's listener.
            row.setOnClickListener(null);
        } else {
            row.setText(new SpannableStringBuilder(TextUtils.concat(item.formattedName, ": ", item.formattedText)));
            row.setOnClickListener(v -> {
                // The position is read at tap time, so a row that moved since binding reports
                // where it is now.
                if (listener != null) listener.onCommentClick(item, holder.getAdapterPosition());
            });
        }
        // Background and text colour are both set on every bind, so a recycled owner row does not
        // keep its look.
        row.setBackground(item.isOwner ? new CommentRoundedDrawable(row.getContext()) : null);
        row.setTextColor(item.isOwner ? Color.WHITE : Color.DKGRAY);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
