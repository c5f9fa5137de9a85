/*
 * Gives the Owner of an item; Post returns the author it resolved.
 */
package com.vk.dto.newsfeed;

public interface Ownable {
    Owner getOwner();
}
