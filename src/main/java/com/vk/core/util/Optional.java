package com.vk.core.util;

/** A value that may be absent, for streams that can't carry null. */
public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public T get() {
        return value;
    }
}
