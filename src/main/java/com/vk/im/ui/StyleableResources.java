package com.vk.im.ui;

/** The styleables of the messenger's views. */
public final class StyleableResources {
    public static final int[] LabelSettingsView = R.styleable.LabelSettingsView;
    public static final int LabelSettingsView_vkim_titleText = R.styleable.LabelSettingsView_vkim_titleText;
    public static final int LabelSettingsView_vkim_titleTextAppearance = R.styleable.LabelSettingsView_vkim_titleTextAppearance;
    public static final int LabelSettingsView_vkim_subtitleText = R.styleable.LabelSettingsView_vkim_subtitleText;
    public static final int LabelSettingsView_vkim_subtitleTextAppearance = R.styleable.LabelSettingsView_vkim_subtitleTextAppearance;
    public static final int LabelSettingsView_vkim_icon = R.styleable.LabelSettingsView_vkim_icon;
    public static final int LabelSettingsView_vkim_iconSize = R.styleable.LabelSettingsView_vkim_iconSize;
    public static final int LabelSettingsView_vkim_iconTint = R.styleable.LabelSettingsView_vkim_iconTint;
    public static final int LabelSettingsView_vkim_titleMaxLines = R.styleable.LabelSettingsView_vkim_titleMaxLines;

    private StyleableResources() {}
}
