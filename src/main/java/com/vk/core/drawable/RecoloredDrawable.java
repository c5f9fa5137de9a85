/*
 * Wraps a drawable and tints it with one colour through SRC_IN. The drawable is mutated first so
 * the tint doesn't reach other drawables sharing its state. A null drawable is allowed.
 */
package com.vk.core.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** The given drawable tinted with one colour. */
public class RecoloredDrawable extends DrawableWrapper {

    public RecoloredDrawable(Drawable drawable, int color) {
        super(drawable == null ? null : drawable.mutate());
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
