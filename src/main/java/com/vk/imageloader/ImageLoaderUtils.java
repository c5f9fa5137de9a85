/*
 * Bitmap helpers for the image loader: cropping to a centered circle, rounding corners, copying a
 * region into a factory-owned bitmap, and scaling one bitmap onto another. The last two draw with
 * one shared Paint, set up once with anti-aliasing, dithering and bitmap filtering. They take
 * their source and destination rectangles from per-thread Rect objects that are zeroed on every
 * get, so each caller must set the rectangle right after fetching it and must not keep it across
 * another helper call on the same thread.
 */
package com.vk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Px;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class ImageLoaderUtils {
    public static final Paint paint;
    public static final ThreadLocal<Rect> tempSrcRect;
    public static final ThreadLocal<Rect> tempDstRect;

    static {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // get is overridden to reset the thread's Rect to zero on each fetch, so coordinates left
        // by an earlier call never reach the next one.
        tempSrcRect = new ThreadLocal<Rect>() {
            @Override
            protected Rect initialValue() {
                return new Rect();
            }
            @Override
            public Rect get() {
                Rect rect = super.get();
                rect.set(0, 0, 0, 0);
                return rect;
            }
        };
        tempDstRect = new ThreadLocal<Rect>() {
            @Override
            protected Rect initialValue() {
                return new Rect();
            }
            @Override
            public Rect get() {
                Rect rect = super.get();
                rect.set(0, 0, 0, 0);
                return rect;
            }
        };
    }

    /**
     * Returns null for null input; otherwise it takes the largest centered square and paints it as
     * a circle on a transparent bitmap. For example, a 200x100 input gives a side of 100, with the
     * square taken from x=50, y=0.
     */
    public static Bitmap cropCircle(Bitmap bitmap) {
        if (bitmap == null) return null;
        int outputSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circledBitmap;
        if (bitmap.getWidth() != bitmap.getHeight()) {
            // A non-square input is first copied into a centered square, so the circle's shader
            // samples only that square.
            Bitmap squaredBitmap = Bitmap.createBitmap(bitmap,
                    (bitmap.getWidth() - outputSize) / 2,
                    (bitmap.getHeight() - outputSize) / 2,
                    outputSize,
                    outputSize);
            circledBitmap = Bitmap.createBitmap(outputSize, outputSize, bitmap.getConfig());
            Canvas canvas = new Canvas(circledBitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            canvas.drawCircle(outputSize / 2f, outputSize / 2f, outputSize / 2f, paint);
            // The temporary square is only needed while drawCircle reads it through the shader, so
            // it is recycled right after.
            squaredBitmap.recycle();
        } else {
            circledBitmap = Bitmap.createBitmap(outputSize, outputSize, bitmap.getConfig());
            Canvas canvas = new Canvas(circledBitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            canvas.drawCircle(outputSize / 2f, outputSize / 2f, outputSize / 2f, paint);
        }
        return circledBitmap;
    }

    /**
     * Returns a new bitmap with the same size and config in which only the pixels inside a rounded
     * rectangle of cornerRadius are kept. It draws an opaque white rounded rectangle as a mask and
     * then draws the source with SRC_IN, so the source shows only where the mask is opaque.
     */
    public static Bitmap roundCorners(Bitmap bitmap, @Px int cornerRadius) {
        if (bitmap == null) return null;

        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(roundedBitmap);

        final int color = 0xffffffff;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = cornerRadius;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // Clears the bitmap to fully transparent, so the corners outside the rounded rectangle
        // stay transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundedBitmap;
    }

    /**
     * Draws the region (left, top, w, h) of src into a new w by h bitmap from the factory. The
     * returned reference is a clone; the local one is always closed in finally, so on success the
     * caller holds the only remaining reference, and on an exception the bitmap is released.
     */
    public static CloseableReference<Bitmap> createCroppedBitmap(PlatformBitmapFactory bitmapFactory, Bitmap src, int left, int top, int w, int h) {
        CloseableReference<Bitmap> out = bitmapFactory.createBitmap(w, h);
        try {
            Bitmap dst = out.get();

            Rect srcRect = tempSrcRect.get();
            srcRect.set(left, top, w + left, h + top);

            Rect dstRect = tempDstRect.get();
            dstRect.set(0, 0, dst.getWidth(), dst.getHeight());

            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(src, srcRect, dstRect, paint);

            // The clone must be taken before finally closes out, or the caller would receive a
            // reference to an already released bitmap.
            return CloseableReference.cloneOrNull(out);
        } finally {
            CloseableReference.closeSafely(out);
        }
    }

    /**
     * Stretches the whole of src over the whole of dst, drawing on top of what dst already holds;
     * if the two aspect ratios differ, the image is distorted.
     */
    public static void drawBitmapScaled(Bitmap src, Bitmap dst) {
        Rect srcRect = tempSrcRect.get();
        srcRect.set(0, 0, src.getWidth(), src.getHeight());

        Rect dstRect = tempDstRect.get();
        dstRect.set(0, 0, dst.getWidth(), dst.getHeight());

        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, srcRect, dstRect, paint);
    }
}
