package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/** An attachment of a message. */
interface Attach : Serializer.StreamParcelable
