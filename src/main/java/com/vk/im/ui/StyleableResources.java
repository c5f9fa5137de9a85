package com.vk.im.ui;

/** The styleables of the messenger's views. */
public final class StyleableResources {
    public static final int[] FrescoImageView = R.styleable.FrescoImageView;
    public static final int FrescoImageView_android_maxWidth = R.styleable.FrescoImageView_android_maxWidth;
    public static final int FrescoImageView_android_maxHeight = R.styleable.FrescoImageView_android_maxHeight;
    public static final int FrescoImageView_vkim_isCircle = R.styleable.FrescoImageView_vkim_isCircle;
    public static final int FrescoImageView_vkim_cornerRadius = R.styleable.FrescoImageView_vkim_cornerRadius;
    public static final int FrescoImageView_vkim_scaleType = R.styleable.FrescoImageView_vkim_scaleType;
    public static final int FrescoImageView_vkim_aspectRatio = R.styleable.FrescoImageView_vkim_aspectRatio;
    public static final int FrescoImageView_vkim_placeholderDrawable = R.styleable.FrescoImageView_vkim_placeholderDrawable;
    public static final int FrescoImageView_vkim_emptyPlaceholder = R.styleable.FrescoImageView_vkim_emptyPlaceholder;
    public static final int FrescoImageView_vkim_bgFillDrawable = R.styleable.FrescoImageView_vkim_bgFillDrawable;
    public static final int FrescoImageView_vkim_fadeDuration = R.styleable.FrescoImageView_vkim_fadeDuration;

    private StyleableResources() {}
}
