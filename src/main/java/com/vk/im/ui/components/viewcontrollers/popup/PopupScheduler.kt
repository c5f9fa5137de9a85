package com.vk.im.ui.components.viewcontrollers.popup

/** What the popups are scheduled by; the popups here show at once, so it holds nothing. */
class PopupScheduler
