package com.vk.core.fragments

import android.app.Fragment

/** The base of the program's fragments. */
open class FragmentImpl : Fragment()
