package com.vk.dto.attachments

import com.vk.dto.common.Attachment

/** A link snippet. */
open class SnippetAttachment(val url: String) : Attachment()
