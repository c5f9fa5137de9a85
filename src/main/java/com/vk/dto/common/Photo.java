/*
 * A photo reference: id, owner id and url, all public and mutable.
 */
package com.vk.dto.common;

public class Photo {
    public int id;
    public int ownerId;
    public String url;

    public Photo(int id, int ownerId, String url) {
        this.id = id;
        this.ownerId = ownerId;
        this.url = url;
    }
}
