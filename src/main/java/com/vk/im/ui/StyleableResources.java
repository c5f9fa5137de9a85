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
    public static final int[] LabelSettingsView = R.styleable.LabelSettingsView;
    public static final int LabelSettingsView_vkim_titleText = R.styleable.LabelSettingsView_vkim_titleText;
    public static final int LabelSettingsView_vkim_titleTextAppearance = R.styleable.LabelSettingsView_vkim_titleTextAppearance;
    public static final int LabelSettingsView_vkim_subtitleText = R.styleable.LabelSettingsView_vkim_subtitleText;
    public static final int LabelSettingsView_vkim_subtitleTextAppearance = R.styleable.LabelSettingsView_vkim_subtitleTextAppearance;
    public static final int LabelSettingsView_vkim_icon = R.styleable.LabelSettingsView_vkim_icon;
    public static final int LabelSettingsView_vkim_iconSize = R.styleable.LabelSettingsView_vkim_iconSize;
    public static final int LabelSettingsView_vkim_iconTint = R.styleable.LabelSettingsView_vkim_iconTint;
    public static final int LabelSettingsView_vkim_titleMaxLines = R.styleable.LabelSettingsView_vkim_titleMaxLines;

    public static final int[] ConversationBarButtonsView = R.styleable.ConversationBarButtonsView;
    public static final int ConversationBarButtonsView_android_maxWidth = R.styleable.ConversationBarButtonsView_android_maxWidth;
    public static final int ConversationBarButtonsView_android_maxHeight = R.styleable.ConversationBarButtonsView_android_maxHeight;
    public static final int ConversationBarButtonsView_vkim_divider_size = R.styleable.ConversationBarButtonsView_vkim_divider_size;

    private StyleableResources() {}
}
