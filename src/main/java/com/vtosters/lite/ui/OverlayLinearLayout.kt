package com.vtosters.lite.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout that is tapped as a whole: its pressed state shows over its children (the layout's foreground). */
class OverlayLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
