/*
 * Describes the user or community behind an entry, either built directly or looked up by id in an
 * API answer's profiles and groups lists. fromProfiles does the lookup and fills the name, avatar,
 * screen name and, for verified entries, a VerifyInfo; the label is set only later through
 * setLabel.
 */
package com.vk.dto.newsfeed;

import org.json.JSONObject;

/** The user or group that owns or wrote an entry (group ids are negative). */
public class Owner {
    /**
     * Kept signed as passed, so a group keeps its negative id.
     */
    private int uid;
    private String name;
    private String avatar;
    private String screenName;
    private String label;
    private VerifyInfo verifyInfo;

    public Owner(int uid, String name, String avatar, String screenName) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.screenName = screenName;
    }

    /** The owner [id] from the response's profiles (users) or groups (negative ids). */
    public static Owner fromProfiles(int id, JSONObject response) {
        // A positive id searches profiles; zero or a negative id searches groups.
        org.json.JSONArray list = response.optJSONArray(id > 0 ? "profiles" : "groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Compared by absolute value, so id -5 matches the groups entry whose id is 5.
            if (o.optInt("id") == Math.abs(id)) {
                // A user with no last name gets just the first name, because trim drops the
                // trailing space.
                String name = id > 0 ? (o.optString("first_name") + " " + o.optString("last_name")).trim() : o.optString("name");
                Owner owner = new Owner(id, name, o.optString("photo_100", null), o.optString("screen_name", null));
                if (o.optInt("verified") == 1) owner.verifyInfo = new VerifyInfo(true, false);
                return owner;
            }
        }
        // When nothing matches or the list is missing, the result is a placeholder with an empty
        // name, so callers never get null.
        return new Owner(id, "", null, null);
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public static class VerifyInfo {
        private final boolean official;
        private final boolean milkshake;

        public VerifyInfo(boolean official, boolean milkshake) {
            this.official = official;
            this.milkshake = milkshake;
        }

        public boolean isOfficial() {
            return official;
        }

        public boolean isMilkshake() {
            return milkshake;
        }
    }
}
