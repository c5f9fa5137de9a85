package com.vk.dto.group;

public class Group {
    public int id;
    public String name;

    public Group(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
