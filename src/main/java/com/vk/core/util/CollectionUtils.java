/*
 * Makes a new mutable ArrayList holding just the given item, which may be null.
 */
package com.vk.core.util;

import java.util.ArrayList;

public final class CollectionUtils {

    private CollectionUtils() {}

    public static <T> ArrayList<T> newArrayList(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
