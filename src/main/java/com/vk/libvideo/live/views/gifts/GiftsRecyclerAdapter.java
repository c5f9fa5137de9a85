/*
 * Keeps the selected index itself and reports each change to the listener given at construction,
 * including a cleared selection as NO_POSITION.
 */
package com.vk.libvideo.live.views.gifts;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.util.Screen;

import java.util.List;

/** The gifts grid: one cell a gift; a tap selects a gift or clears the selection. */
public class GiftsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    private final List<String> titles;
    private final SelectionListener listener;
    /**
     * NO_POSITION means nothing is selected; it is the starting value.
     */
    private int selected = RecyclerView.NO_POSITION;

    public GiftsRecyclerAdapter(List<String> titles, SelectionListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    public int getSelected() {
        return selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setLayoutParams(new ViewGroup.LayoutParams(Screen.dp(118f), Screen.dp(118f)));
        cell.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(cell) { };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        cell.setText(titles.get(position));
        cell.setSelected(position == selected);
        // The selected cell gets a tinted background; every other cell is reset to none, so a
        // recycled cell loses the tint.
        cell.setBackgroundColor(position == selected ? 0x333F8AE0 : 0);
        cell.setOnClickListener(v -> {
            int previous = selected;
            // Tapping the selected cell clears the selection, and tapping another cell selects it;
            // e.g. with 2 selected, a tap on 5 selects 5, and a second tap on 5 clears it.
            selected = holder.getAdapterPosition() == selected ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
            // Only the old and the new cell are rebound, so both redraw their selected look.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
            if (selected != RecyclerView.NO_POSITION) notifyItemChanged(selected);
            listener.onSelectionChanged(selected);
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
