/*
 * Builds one horizontal settings row of an icon, a title that fills the remaining width, and a
 * trailing subtitle, all created in code by initViews and configured from styled XML attributes.
 * The title, subtitle, icon and iconSize properties write straight into the child views, and the
 * subtitle and icon collapse to GONE when empty or null. Every constructor runs initViews, which
 * must create the children before those setters run, since the setters reach lateinit fields.
 * applyTheme recolors text and icon from the current theme.
 */
package com.vk.im.ui.views.settings

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.extensions.applyTextAppearance
import com.vk.extensions.applyTint
import com.vk.extensions.setSize
import com.vk.im.ui.R

open class LabelSettingsView : LinearLayout, Themable {
    companion object
    /**
     * Raw screen x and y of the most recent event delivered to onTouchEvent; both stay 0 until a
     * touch arrives.
     */
    val lastTouch = floatArrayOf(0f, 0f)

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var iconView: AppCompatImageView
    private val themeHelper = VKThemeHelper

    constructor(context: Context) : super(context) {
        initViews(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs, defStyleAttr, 0)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Coordinates are stored before delegating, so click handling and the returned value stay
     * those of the base class.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        lastTouch[0] = event.rawX
        lastTouch[1] = event.rawY
        return super.onTouchEvent(event)
    }

    private fun dpToPx(dp: Int): Int {
        return Screen.dp(dp)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        orientation = LinearLayout.HORIZONTAL

        // icon
        iconView = AppCompatImageView(context).apply {
            val iconW = dpToPx(28)
            layoutParams = LinearLayout.LayoutParams(iconW, iconW).apply {
                marginEnd = dpToPx(16)
                gravity = Gravity.CENTER_VERTICAL
            }
            contentDescription = null
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        // title
        titleView = TextView(context).apply {
            // Zero width with weight 1 makes the title take whatever space the icon and the
            // wrap-content subtitle leave, so a long title is ellipsized at its end instead of
            // pushing the subtitle out.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
            }
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
        }

        // subtitle
        subtitleView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = dpToPx(16)
                gravity = Gravity.CENTER_VERTICAL
            }
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
        }

        addView(iconView)
        addView(titleView)
        addView(subtitleView)

        // Attribute values go through the public properties, so the visibility rules of the
        // subtitle and icon setters apply here too; missing title or subtitle text becomes an
        // empty string, which hides the subtitle.
        val attr = context.obtainStyledAttributes(attrs, R.styleable.LabelSettingsView, defStyleAttr, defStyleRes)
        title = attr.getString(R.styleable.LabelSettingsView_vkim_titleText) ?: ""
        titleView.applyTextAppearance(attr.getResourceId(R.styleable.LabelSettingsView_vkim_titleTextAppearance, 0))
        subtitle = attr.getString(R.styleable.LabelSettingsView_vkim_subtitleText) ?: ""
        subtitleView.applyTextAppearance(attr.getResourceId(R.styleable.LabelSettingsView_vkim_subtitleTextAppearance, 0))
        icon = attr.getDrawable(R.styleable.LabelSettingsView_vkim_icon)
        // Without the attribute the icon stays at 28dp, matching the initial layout params.
        iconSize = attr.getDimensionPixelSize(R.styleable.LabelSettingsView_vkim_iconSize, dpToPx(28))
        // Tint is applied only when the attribute is present, so an icon without it keeps the
        // drawable's own colors.
        if (attr.hasValue(R.styleable.LabelSettingsView_vkim_iconTint)) {
            iconView.applyTint(attr.getColor(R.styleable.LabelSettingsView_vkim_iconTint, 0xFF000000.toInt()))
        }

        if (attr.hasValue(R.styleable.LabelSettingsView_vkim_titleMaxLines)) {
            titleView.maxLines = attr.getInteger(R.styleable.LabelSettingsView_vkim_titleMaxLines, 1)
        }

        // The typed array is recycled only after every attribute has been read; it must not be
        // read afterwards.
        attr.recycle()
    }

    open var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    open var subtitle: CharSequence
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
            subtitleView.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        }

    open var icon: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
            iconView.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    /**
     * The getter reads the layout width alone, which stands for both sides because the setter
     * passes the same value for width and height.
     */
    open var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.setSize(value, value)
        }

    override fun applyTheme() {
        titleView.setTextColor(themeHelper.resolveColor(R.attr.text_primary))
        subtitleView.setTextColor(themeHelper.resolveColor(R.attr.text_secondary))
        // Only the icon's current drawable is tinted; with no icon this does nothing, and a
        // drawable set later is not recolored until applyTheme runs again.
        icon?.setTint(themeHelper.resolveColor(R.attr.accent))
    }

}
