/*
 * Reads a series (title, page URL, current episode index, episodes and servers) from the JSON
 * that SeriesInfo.toJson writes and the backend sends as series_info or /api/mobile/episodes.
 * A null object gives null.
 */
package app.parser;

import app.ui.EpisodeItem;
import app.ui.SeriesInfo;
import app.ui.ServerItem;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EpisodeParser {
    public static SeriesInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList<EpisodeItem> episodes = new ArrayList<>();
        int current = -1;
        JSONArray eps = json.optJSONArray("episodes");
        for (int i = 0; eps != null && i < eps.length(); i++) {
            JSONObject e = eps.optJSONObject(i);
            if (e == null) {
                continue;
            }
            Double num = e.isNull("num") ? null : e.optDouble("num");
            // Without a label the number is shown, "3" rather than "3.0".
            String label = e.optString("label", num == null ? "" : num == Math.floor(num) ? String.valueOf(num.longValue()) : String.valueOf(num));
            boolean isCurrent = e.optBoolean("current", false);
            if (isCurrent && current < 0) {
                current = episodes.size();
            }
            episodes.add(new EpisodeItem(num, label, e.optString("title", ""), e.optString("url", ""), e.optString("referer", ""), isCurrent));
        }
        ArrayList<ServerItem> servers = new ArrayList<>();
        JSONArray srv = json.optJSONArray("servers");
        for (int i = 0; srv != null && i < srv.length(); i++) {
            JSONObject s = srv.optJSONObject(i);
            if (s != null) {
                servers.add(new ServerItem(s.optString("name", ""), s.optString("url", ""), s.optString("kind", "page"), s.optString("referer", ""), s.optBoolean("active", false), s.optBoolean("blocked", false)));
            }
        }
        return new SeriesInfo(json.optString("series_title", ""), json.optString("page_url", ""), json.optInt("current_ep_index", current), episodes, servers);
    }
}
