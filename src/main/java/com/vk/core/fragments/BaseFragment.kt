package com.vk.core.fragments

import androidx.fragment.app.Fragment

/** The base of the program's fragments. */
open class BaseFragment : Fragment()
