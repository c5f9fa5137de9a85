/*
 * Base of screens drawn into a WindowScreenContainer: a subclass builds its view in createView,
 * show attaches that view to the container's root, and dismiss closes the container. setContainer
 * must come before show or dismiss, since both call through the field. ViewerItem carries what a
 * viewer knows about the grid cell it opens from.
 */
package com.vk.attachpicker.screen;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.core.simplescreen.WindowScreenContainer;
import com.vk.mediastore.system.MediaStoreEntry;

/** A screen shown in a WindowScreenContainer over the activity. */
public abstract class BaseViewerScreen {
    protected WindowScreenContainer container;

    protected abstract View createView(ViewGroup parent);

    public void setContainer(WindowScreenContainer container) {
        this.container = container;
    }

    public void show() {
        // A fresh view is built on each show, with the container's root as the parent for layout.
        container.attach(createView(container.getRoot()));
    }

    public void dismiss() {
        container.dismiss();
    }

    /** A grid cell that the viewer opens from: its view, its list, its entry and the loaded image's size. */
    public static class ViewerItem {
        private LocalImageView imageView;
        private View originView;
        private RecyclerView parentView;
        private MediaStoreEntry entry;
        /**
         * Width and height stay 0 until set; nothing here fills them from the image.
         */
        private int imageWidth;
        private int imageHeight;

        public void setImageView(LocalImageView imageView) { this.imageView = imageView; }
        public LocalImageView getImageView() { return imageView; }
        public void setOriginView(View originView) { this.originView = originView; }
        public View getOriginView() { return originView; }
        public void setParentView(RecyclerView parentView) { this.parentView = parentView; }
        public RecyclerView getParentView() { return parentView; }
        public void setEntry(MediaStoreEntry entry) { this.entry = entry; }
        public MediaStoreEntry getEntry() { return entry; }
        public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
        public int getImageWidth() { return imageWidth; }
        public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
        public int getImageHeight() { return imageHeight; }
    }
}
