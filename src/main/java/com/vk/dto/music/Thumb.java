package com.vk.dto.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** A cover image in several widths. */
public class Thumb implements Serializable {
    private final List<Integer> widths = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();

    /** An album's thumb: {"photo_68": url, "photo_300": url, ...}. */
    public static Thumb fromAlbumThumb(JSONObject o) {
        Thumb thumb = new Thumb();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("photo_")) thumb.add(Integer.parseInt(key.substring(6)), o.optString(key));
        }
        return thumb;
    }

    /** Image sizes: [{"url": url, "width": w}, ...]. */
    public static Thumb fromSizes(JSONArray sizes) {
        Thumb thumb = new Thumb();
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            JSONObject size = sizes.optJSONObject(i);
            thumb.add(size.optInt("width"), size.optString("url"));
        }
        return thumb;
    }

    private void add(int width, String url) {
        widths.add(width);
        urls.add(url);
    }

    /** The url of the narrowest image at least [width] px wide, else of the widest; null when there is none. */
    public String getUrl(int width) {
        int best = -1;
        for (int i = 0; i < widths.size(); i++) {
            int w = widths.get(i);
            if (best < 0) {
                best = i;
            } else if (w >= width ? widths.get(best) < width || w < widths.get(best) : w > widths.get(best) && widths.get(best) < width) {
                best = i;
            }
        }
        return best < 0 ? null : urls.get(best);
    }
}
