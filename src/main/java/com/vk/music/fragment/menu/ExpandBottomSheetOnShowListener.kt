package com.vk.music.fragment.menu

import android.app.Dialog
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Opens a bottom sheet dialog fully as soon as it shows. */
object ExpandBottomSheetOnShowListener {
    @JvmStatic
    fun install(dialog: Dialog) {
        dialog.setOnShowListener {
            dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
