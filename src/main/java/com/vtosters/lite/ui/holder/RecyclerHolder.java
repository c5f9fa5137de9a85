package com.vtosters.lite.ui.holder;

import android.content.res.Resources;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/** A view holder that keeps the item it shows. */
public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {
    private T item;

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(T item);

    public final void bind(T item) {
        this.item = item;
        onBind(item);
    }

    public T getItem() {
        return item;
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public String getString(int resId) {
        return itemView.getContext().getString(resId);
    }
}
