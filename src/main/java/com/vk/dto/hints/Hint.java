/*
 * Immutable: id, title and description are fixed by the constructor and exposed only through
 * getters, with no null checks.
 */
package com.vk.dto.hints;

/** A help hint that a screen can show once. */
public class Hint {
    private final String id;
    private final String title;
    private final String description;

    public Hint(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
