/*
 * Fresco postprocessor that crops a source bitmap to a 3:2 header frame. Without cropRect it keeps
 * the full width and takes the top band, width/1.5 tall. With cropRect, whose fields are fractions
 * of the source size, the frame is placed around that region: sources no wider than 3:2 keep their
 * full width and the frame slides vertically, while wider sources keep their full height and the
 * frame slides horizontally. The cache key includes cropRect, so each crop is cached separately.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.vk.imageloader.ImageLoaderUtils;

public class ProfileHeaderTransform extends BasePostprocessor {
    private float scale;
    private final RectF cropRect;

    public ProfileHeaderTransform(float scale, RectF cropRect) {
        this.scale = scale;
        this.cropRect = cropRect;
    }

    @Override
    public String getName() {
        return "ProfileHeaderTransform";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key depends only on cropRect's string form, not on scale.
        return new SimpleCacheKey("ProfileHeaderTransform" + cropRect);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory factory) {
        if (cropRect == null) {
            // For example, a 600x800 source gives a 600x400 crop from the top.
            return ImageLoaderUtils.createCroppedBitmap(factory, src, 0, 0, src.getWidth(), Math.round(src.getWidth() / 1.5f));
        }

        final float aspectRatio = 1.5f;
        double srcRatio = src.getWidth() / (double) src.getHeight();
        // The frame is srcWidth by srcWidth/1.5 when the source ratio is at most 1.5, and
        // srcHeight*1.5 by srcHeight otherwise.
        double scaleW = srcRatio <= aspectRatio ? src.getWidth() : src.getHeight() * srcRatio;
        double scaleH = srcRatio <= aspectRatio ? src.getWidth() / srcRatio : src.getHeight();
        boolean isPortrait = srcRatio <= aspectRatio;

        int left = Math.round(cropRect.left * src.getWidth());
        int top = Math.round(cropRect.top * src.getHeight());
        int width = Math.round(cropRect.width() * src.getWidth());
        int height = Math.round(cropRect.height() * src.getHeight());

        double centerX = left + width / 2;
        double bottom = top + height;

        final int resLeft, resTop, resW, resH;

        if (isPortrait) {
            double portraitHeight = src.getWidth() / aspectRatio;
            final double largeHeightFactor = 2.56;
            final double defaultFactor = 2;
            // bandCenterY works out to top + height/m. With m=2 that is the crop's center; when
            // the crop is taller than the frame, m=2.56 picks a point nearer its top. For example,
            // on a 600x900 source with a crop top of 0.5 and height 0.2: top=450, height=180, m=2,
            // bandCenterY=540, deltaY=200-540=-340, and resTop=min(340, 900-400)=340.
            double m = height > portraitHeight ? largeHeightFactor : defaultFactor;

            double base = height - height / m;
            double bandCenterY = bottom - base;

            double deltaY = portraitHeight / 2 - bandCenterY;

            // A crop taller than the frame whose upper half lies inside the source aligns the
            // frame's top with the crop's top instead.
            if (height > portraitHeight && bandCenterY - height / 2 >= 0) {
                deltaY = -top;
            }

            resLeft = 0;
            // The offset is clamped to the range 0 to srcHeight minus frame height, so the frame
            // stays inside the source.
            resTop  = (int) Math.max(0, Math.min(-deltaY, src.getHeight() - (int) (scaleW / aspectRatio)));
        } else {
            // The scale field is overwritten here with the frame width, aspectRatio times the
            // source height.
            scale = aspectRatio * src.getHeight();
            double halfBandWidth = scale / 2;
            // deltaX equals centerX minus half the frame width, which centers the frame on the
            // crop; it is then clamped to the range 0 to srcWidth minus frame width.
            double deltaX = -(halfBandWidth - centerX);
            resLeft = (int) Math.max(0, Math.min(deltaX, src.getWidth() - (int) (scaleH * aspectRatio)));
            resTop  = 0;
        }

        resW = (int) (isPortrait ? scaleW : scaleH * aspectRatio);
        resH = (int) (isPortrait ? scaleW / aspectRatio : scaleH);

        return ImageLoaderUtils.createCroppedBitmap(factory, src, resLeft, resTop, resW, resH);
    }
}
