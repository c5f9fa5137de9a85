/*
 * Reads one user JSON object. The full name is trimmed, so a missing last name leaves only the
 * first name, and each flag needs the value 1, e.g. sex 2 gives female false.
 */
package com.vk.dto.user;

import org.json.JSONObject;

/** A user as the API's users.get gives them. */
public class UserProfile {
    public int uid;
    public String fullName;
    public boolean isFriend;
    public boolean female;
    public boolean verified;

    public UserProfile(JSONObject o) {
        uid = o.optInt("id");
        fullName = (o.optString("first_name") + " " + o.optString("last_name")).trim();
        isFriend = o.optInt("is_friend") == 1;
        female = o.optInt("sex") == 1;
        verified = o.optInt("verified") == 1;
    }
}
