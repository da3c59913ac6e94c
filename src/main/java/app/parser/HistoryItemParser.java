/*
 * Reads one watch-history entry as the backend sends it in /api/history items and the bookmark
 * reply: the progress body keys (series_key … duration_sec) plus progress_pct, bookmarked and
 * updated_at.
 */
package app.parser;

import app.ui.HistoryItem;
import org.json.JSONObject;

public final class HistoryItemParser {
    public static HistoryItem parse(JSONObject json) {
        double position = json.optDouble("position_sec", 0.0);
        double duration = json.optDouble("duration_sec", 0.0);
        // Without progress_pct the percentage comes from position and duration.
        int pct = json.optInt("progress_pct", duration > 0 ? (int) (position * 100 / duration) : 0);
        boolean bookmarked = json.optBoolean("bookmarked", json.optBoolean("is_bookmarked", false));
        Double lastEpNum = json.isNull("last_ep_num") ? null : json.optDouble("last_ep_num");
        return new HistoryItem(json.optString("series_key", ""), json.optString("title", ""), json.optString("page_url", ""), json.optString("stream_url", ""), json.optString("referer_url", ""), json.optString("video_kind", ""), json.optString("youtube_id", ""), json.optBoolean("needs_proxy", false), lastEpNum, json.optString("last_ep_label", ""), json.optString("last_ep_url", ""), position, duration, pct, bookmarked, json.optLong("updated_at", 0L));
    }
}
