package com.vk.dto.common;

/** A market good, as market events carry it. */
public class Good {
}
