package com.vk.im.ui.views.image_zhukov;

/** Lays out the items of an image grid within the given area. */
interface Strategy {
    void measure(MeasureParams params, LayoutResult outLayoutResult);
}
