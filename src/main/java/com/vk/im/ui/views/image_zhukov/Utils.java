/*
 * Converts width to height and back through a width-to-height ratio, rounded to whole pixels.
 */
package com.vk.im.ui.views.image_zhukov;

class Utils {

    static int heightByWidth(int width, float aspectRatio) {
        // For example, width 300 at ratio 1.5 gives 200.
        return Math.round(width / aspectRatio);
    }

    static int widthByHeight(int height, float aspectRatio) {
        return Math.round(height * aspectRatio);
    }
}
