package com.vk.dto.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** A performer; one with a page has an id, one without can still be searched for by name. */
public class Artist implements Serializable {
    public int id;
    public String name;
    public boolean searchable;

    public Artist(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
        searchable = o.optBoolean("is_searchable", !name.isEmpty());
    }

    public int getId() {
        return id;
    }

    public boolean hasPage() {
        return id != 0;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /** The artists of [array], or null without one. */
    public static List<Artist> listOf(JSONArray array) {
        if (array == null) return null;
        List<Artist> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(new Artist(array.optJSONObject(i)));
        return list;
    }
}
