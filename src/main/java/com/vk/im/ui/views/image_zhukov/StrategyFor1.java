/*
 * Lays out a single image at the top-left of the available area while keeping its aspect ratio.
 * measure reads the area and spacing from MeasureParams and rejects any item count other than one,
 * as well as an UNSPECIFIED width spec. It then sizes the image from the width or the height and
 * writes the result into both the first item bounds and the total size of the caller's
 * LayoutResult.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

import java.util.List;

/** Is applied for case when you have only 1 image. */
class StrategyFor1 implements Strategy {

    /**
     * The only instance, since the constructor is private; it holds no state, so it can be shared.
     */
    public static final Strategy INSTANCE = new StrategyFor1();

    private StrategyFor1() {}

    @Override
    public void measure(MeasureParams params, LayoutResult outLayoutResult) {
        int widthSpecMode = View.MeasureSpec.getMode(params.widthMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(params.widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(params.heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(params.heightMeasureSpec);
        int availableAreaWidth = params.availableAreaWidth;
        int availableAreaHeight = params.availableAreaHeight;
        int itemSpace = params.itemSpace;
        List<ZhukovItemSize> items = params.items;

        if (items.size() != 1) {
            throw new UnsupportedOperationException("Strategy supports only 1 item layout logic");
        }
        if (widthSpecMode == View.MeasureSpec.UNSPECIFIED) {
            throw new UnsupportedOperationException("'UNSPECIFIED' is not supported for width measure spec");
        }

        // One image case
        ZhukovItemSize item = items.get(0);
        float aspectRatio = (float) item.width / (float) item.height;
        // ScaleType align TOP LEFT
        int resultWidth, resultHeight;
        // An unbounded area height falls back to the image's own height, so a portrait image then
        // keeps its natural height.
        if (availableAreaHeight == Integer.MAX_VALUE) availableAreaHeight = item.height;

        // Only a ratio above 1 counts as landscape, so a square image takes the portrait branch.
        // For example, a 400x200 image has ratio 2 and fills availableAreaWidth, with its height
        // derived from that width.
        if (aspectRatio > 1f) {
            // Landscape
            resultWidth  = availableAreaWidth;
            resultHeight = Utils.heightByWidth(resultWidth, aspectRatio);
        } else {
            // Portrait
            resultHeight = availableAreaHeight;
            resultWidth  = Utils.widthByHeight(resultHeight, aspectRatio);
        }

        outLayoutResult.itemBounds.get(0).set(0, 0, resultWidth, resultHeight);
        outLayoutResult.size.width = resultWidth;
        outLayoutResult.size.height = resultHeight;
    }
}
