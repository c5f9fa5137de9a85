package com.vk.im.ui.views.image_zhukov;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** The bounds of each item and the size of the whole grid. */
class LayoutResult {
    public final List<Rect> itemBounds = new ArrayList<>();
    public final ZhukovItemSize size = new ZhukovItemSize(0, 0);

    LayoutResult(int itemCount) {
        for (int i = 0; i < itemCount; i++) itemBounds.add(new Rect());
    }
}
