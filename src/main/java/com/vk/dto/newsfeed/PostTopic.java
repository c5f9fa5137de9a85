/*
 * An immutable pair of a post topic's id and name, both fixed when built.
 */
package com.vk.dto.newsfeed;

public class PostTopic {
    private final int id;
    private final String name;

    public PostTopic(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
