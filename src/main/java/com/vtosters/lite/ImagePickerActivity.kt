/*
 * Stand-in for the app's image picker (camera photo, type 0; album picker, type 2): the camera is a
 * device that can't run here and the picker's screens are outside this part, so it returns at once
 * without a result.
 */
package com.vtosters.lite

import android.app.Activity
import android.os.Bundle

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
