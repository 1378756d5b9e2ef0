package com.vellaria.simplekeyboard.ui.gif.loader;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.ui.gif.GifItem;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The GIF panel's pictures, from the bundled list assets/gif_list.json: a JSON array of
 * {"type": n, "category": name, "urls": [link, ...]}.
 */
public class GifLoader {
    public static final String LIST_ASSET = "gif_list.json";

    /** The GIF panel's categories, in the order of its tabs. */
    public static final String[] categories = {"qmoji", "cute_monster", "dog", "etbug", "toast"};

    public interface GifLoadCallback {
        void onGifsLoaded(List<GifItem> gifItems);

        void onLoadFailed();

        void onGroupedGifsLoaded(HashMap<String, List<GifItem>> groups);
    }

    /**
     * Hands the callback the GIFs of the list's entry of this type and category, or reports a
     * failure when the list can't be read or has no such entry.
     */
    public static void loadGifs(int type, String category, GifLoadCallback callback) {
        try {
            JSONArray groups = new JSONArray(DisplayUtils.readJson(App.getInstance(), LIST_ASSET));
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (group.optInt("type") == type && category.equals(group.optString("category"))) {
                    JSONArray urls = group.getJSONArray("urls");
                    List<GifItem> items = new ArrayList<>();
                    for (int j = 0; j < urls.length(); j++) {
                        items.add(new GifItem(category, urls.getString(j)));
                    }
                    callback.onGifsLoaded(items);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onLoadFailed();
    }
}
