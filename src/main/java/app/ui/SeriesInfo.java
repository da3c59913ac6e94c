/*
 * Describes a series page: its title, page URL, current episode index, and lists of EpisodeItem
 * and ServerItem entries. equals and hashCode use all five fields, including the mutable
 * currentEpIndex and the list contents. Changing any of them therefore changes the hash of an
 * instance already stored in a hash-based collection. toJson writes the whole structure under
 * snake_case keys, with episodes and servers as arrays of objects.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.HashUtil;

public final class SeriesInfo {
    public final String seriesTitle;
    public final String pageUrl;
    /**
     * This is the only reassignable field; nothing here checks it against the size of episodes.
     */
    public int currentEpIndex;
    /**
     * The episode and server lists, written by toJson in order.
     */
    public final ArrayList<EpisodeItem> episodes;
    public final ArrayList<ServerItem> servers;

    public SeriesInfo(String str, String str2, int i, ArrayList arrayList, ArrayList arrayList2) {
        this.seriesTitle = str;
        this.pageUrl = str2;
        this.currentEpIndex = i;
        this.episodes = arrayList;
        this.servers = arrayList2;
    }

    public final int hashCode() {
        // Fields are folded in the order title, pageUrl, currentEpIndex, episodes, servers, with a
        // multiply by 31 between steps. These are the same fields equals compares, so equal
        // instances hash alike.
        return this.servers.hashCode() + ((this.episodes.hashCode() + ((Integer.hashCode(this.currentEpIndex) + HashUtil.mixHash(this.seriesTitle.hashCode() * 31, 31, this.pageUrl)) * 31)) * 31);
    }

    public final String toString() {
        int i = this.currentEpIndex;
        StringBuilder sb = new StringBuilder("SeriesInfo(seriesTitle=");
        sb.append(this.seriesTitle);
        sb.append(", pageUrl=");
        sb.append(this.pageUrl);
        sb.append(", currentEpIndex=");
        sb.append(i);
        sb.append(", episodes=");
        sb.append(this.episodes);
        sb.append(", servers=");
        sb.append(this.servers);
        sb.append(")");
        return sb.toString();
    }

    public final JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("series_title", this.seriesTitle);
            jSONObject.put("page_url", this.pageUrl);
            jSONObject.put("current_ep_index", this.currentEpIndex);
            JSONArray jSONArray = new JSONArray();
            for (EpisodeItem episode : (ArrayList<EpisodeItem>) this.episodes) {
                JSONObject episodeJson = new JSONObject();
                Double num = episode.episodeNum;
                // A null num is left out of the episode object, so readers must treat a missing
                // "num" as unknown.
                if (num != null) {
                    episodeJson.put("num", num.doubleValue());
                }
                episodeJson.put("label", episode.label);
                episodeJson.put("title", episode.title);
                episodeJson.put("url", episode.url);
                String referer = episode.referer;
                // Episodes write "referer" only when it is non-empty, while servers below always
                // write it; "current" and "active" are always written.
                if (referer.length() > 0) {
                    episodeJson.put("referer", referer);
                }
                episodeJson.put("current", episode.current);
                jSONArray.put(episodeJson);
            }
            jSONObject.put("episodes", jSONArray);
            JSONArray jSONArray2 = new JSONArray();
            for (ServerItem server : (ArrayList<ServerItem>) this.servers) {
                JSONObject serverJson = new JSONObject();
                serverJson.put("name", server.name);
                serverJson.put("url", server.url);
                serverJson.put("kind", server.kind);
                serverJson.put("referer", server.referer);
                serverJson.put("active", server.active);
                // "blocked" appears only when true, so a reader should treat its absence as false.
                if (server.blocked) {
                    serverJson.put("blocked", true);
                }
                jSONArray2.put(serverJson);
            }
            jSONObject.put("servers", jSONArray2);
            return jSONObject;
        } catch (Throwable thrown) {
            // JSONObject.put throws JSONException for a NaN or infinite double, for example an
            // episode num of NaN; rethrow lets that checked exception leave toJson undeclared.
            throw rethrow(thrown);
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesInfo)) {
            return false;
        }
        SeriesInfo seriesInfo = (SeriesInfo) obj;
        return this.seriesTitle.equals(seriesInfo.seriesTitle) && this.pageUrl.equals(seriesInfo.pageUrl) && this.currentEpIndex == seriesInfo.currentEpIndex && this.episodes.equals(seriesInfo.episodes) && this.servers.equals(seriesInfo.servers);
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(...)" so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
