package com.vk.dto.common;

/** An attachment of a post or comment. */
public abstract class Attachment {
}
