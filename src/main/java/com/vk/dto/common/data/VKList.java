package com.vk.dto.common.data;

import java.util.ArrayList;
import java.util.Collection;

/** A page of items from the API; [total] is the count of all items on the server. */
public class VKList<T> extends ArrayList<T> {
    public int total;

    public VKList() {}

    public VKList(Collection<? extends T> items) {
        super(items);
    }
}
