/*
 * Base for feed view holders that carry one item of type T. The constructor inflates the given
 * layout under the parent. bindEntry stores the item and then calls bind, whose default passes it
 * on to the onBind hook. The ref, click listener and display context are set from outside through
 * setters and read back by subclasses, which also get shortcuts to string and plural resources.
 */
package com.vk.newsfeed.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vtosters.lite.ui.display.PostDisplayContext;

/** A feed holder of one entry: inflates its layout and binds the entry. */
public abstract class BaseNewsEntryHolder<T> extends RecyclerView.ViewHolder {

    /** Told when the user taps to open an entry. */
    public interface OnEntryClickListener {
        void onEntryClick(NewsEntry entry);
    }

    private final ViewGroup parent;
    /**
     * Null until the first bindEntry; getItem and getEntry both return this same field.
     */
    private T item;
    private String ref;
    private OnEntryClickListener clickListener;
    private PostDisplayContext displayContext;

    /**
     * The view is inflated with attachToRoot false, since RecyclerView adds the item view itself;
     * the parent is only kept for getParent.
     */
    public BaseNewsEntryHolder(int layoutRes, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        this.parent = parent;
    }

    /** Keeps [item] as the holder's entry, then shows it. */
    public final void bindEntry(T item) {
        // The item is stored before bind runs, so getItem called inside bind or onBind already
        // returns the new item.
        this.item = item;
        bind(item);
    }

    /** Shows [item]; a holder overrides this or onBind. */
    public void bind(T item) {
        onBind(item);
    }

    protected void onBind(T item) {
    }

    public T getItem() { return item; }
    public T getEntry() { return item; }
    public ViewGroup getParent() { return parent; }
    public String getRef() { return ref; }
    public void setRef(String ref) { this.ref = ref; }
    public OnEntryClickListener getClickListener() { return clickListener; }
    public void setClickListener(OnEntryClickListener listener) { clickListener = listener; }
    public PostDisplayContext getDisplayContext() { return displayContext; }
    public void setDisplayContext(PostDisplayContext displayContext) { this.displayContext = displayContext; }
    public Resources getResources() { return itemView.getResources(); }
    public String getString(int res) { return getResources().getString(res); }
    public String getString(int res, Object... args) { return getResources().getString(res, args); }

    public String getQuantityString(int res, int quantity, Object... args) {
        return getResources().getQuantityString(res, quantity, args);
    }
}
