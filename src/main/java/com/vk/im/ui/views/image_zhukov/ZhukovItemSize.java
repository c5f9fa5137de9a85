/*
 * A mutable width and height, used for items and whole grids.
 */
package com.vk.im.ui.views.image_zhukov;

class ZhukovItemSize {
    public int width;
    public int height;

    ZhukovItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
