package com.vk.im.ui.views.adapter_delegate

/** An item of a list shown through view type delegates. */
interface ListItem
