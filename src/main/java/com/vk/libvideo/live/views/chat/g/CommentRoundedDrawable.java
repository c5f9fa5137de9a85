/*
 * Draws a pill-shaped badge: a rounded rectangle filled with the accent colour from the context,
 * with a star bitmap placed near its right end. The colour and the star bitmap are resolved once
 * in the constructor, so each draw call only computes geometry from the current bounds and paints.
 */
package com.vk.libvideo.live.views.chat.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.core.util.Screen;
import com.vk.libvideo.ColorRes;
import com.vk.libvideo.DrawableRes;

public class CommentRoundedDrawable extends Drawable {

    private Paint iconPaint;
    private Paint backgroundPaint;

    private int accentColor;

    private Bitmap starBitmap;

    public CommentRoundedDrawable(Context context) {
        super();

        // Resolved once here, so a later theme change does not recolour an existing drawable.
        accentColor = ContextCompat.getColor(context, ColorRes.accent_blue);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(accentColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Decoded once and reused by every draw call.
        starBitmap = BitmapFactory.decodeResource(context.getResources(),
                DrawableRes.ic_star_10);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        //Фоновая плашка
        RectF rect = new RectF(0, 0, bounds.right, bounds.bottom);
        // Half the height makes the ends fully round; for a 40px-tall badge the radius is 20.
        int radius = (bounds.bottom - bounds.top) / 2;

        // The right inset scales with the radius: a radius of 20 gives a 14px gap between the star
        // and the right edge.
        int margin = (int) (0.7f * radius);
        // The star is shifted down by half a dp from the exact vertical centre.
        int deltaTop = Screen.dp(0.5f);

        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        //Звезда у правого края
        canvas.drawBitmap(starBitmap, bounds.right - starBitmap.getWidth() - margin,
                deltaTop + (bounds.bottom - bounds.top - starBitmap.getHeight()) / 2, iconPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
