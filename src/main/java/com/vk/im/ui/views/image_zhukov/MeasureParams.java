/*
 * Inputs for measuring an image grid: measure specs, available area, item spacing and each item's
 * size.
 */
package com.vk.im.ui.views.image_zhukov;

import java.util.ArrayList;
import java.util.List;

class MeasureParams {
    public int widthMeasureSpec;
    public int heightMeasureSpec;
    public int availableAreaWidth;
    public int availableAreaHeight;
    public int itemSpace;
    public final List<ZhukovItemSize> items = new ArrayList<>();
}
