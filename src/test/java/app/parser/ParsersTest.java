/*
 * The parsers read back what the models write (a series through the player's series_info_json
 * extra, a user with VIP info) and the JSON the backend sends.
 */
package app.parser;

import static org.junit.Assert.*;

import app.ui.EpisodeItem;
import app.ui.HistoryItem;
import app.ui.ResolvedVideo;
import app.ui.SeriesInfo;
import app.ui.ServerItem;
import app.ui.UserProfile;
import app.ui.VipInfo;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The parsers are static parse methods. Each round trip relies on the models' equals, so any field
 * a parser drops or changes fails the test.
 */
public class ParsersTest {
    @Test
    public void seriesRoundTrip() throws Exception {
        ArrayList<EpisodeItem> eps = new ArrayList<>();
        eps.add(new EpisodeItem(1.0, "1", "Tập 1", "https://site.example/ep1", "", false));
        // This episode has a null number and the flag set. An exact round trip proves the parser
        // keeps a missing number as null rather than 0.
        eps.add(new EpisodeItem(null, "SP", "Đặc biệt", "https://site.example/sp", "https://site.example/", true));
        ArrayList<ServerItem> servers = new ArrayList<>();
        servers.add(new ServerItem("S1", "https://cdn.example/a.m3u8", "stream", "https://site.example/", true, false));
        servers.add(new ServerItem("S2", "https://site.example/p", "page", "", false, true));
        SeriesInfo series = new SeriesInfo("Phim", "https://site.example/phim", 1, eps, servers);
        String extra = series.toJson().toString();
        // The object is rebuilt from the string form, the same way the player reads its
        // series_info_json extra.
        assertEquals(series, EpisodeParser.parse(new JSONObject(extra)));
        // A null object gives null instead of throwing.
        assertNull(EpisodeParser.parse(null));
    }

    @Test
    public void backendSeries() throws Exception {
        // This is the backend's sparser shape: no servers, no titles, and no label on the second
        // episode.
        SeriesInfo s = EpisodeParser.parse(new JSONObject("{\"series_title\":\"Phim\",\"page_url\":\"https://site.example/phim\","
                + "\"episodes\":[{\"num\":1,\"label\":\"1\",\"url\":\"https://site.example/ep1\"},{\"num\":2,\"url\":\"https://site.example/ep2\",\"current\":true}]}"));
        // The index comes from "current": true on the second episode, at position 1.
        assertEquals(1, s.currentEpIndex);
        // A missing label is derived from num: 2 becomes "2", with no ".0".
        assertEquals("2", s.episodes.get(1).label);
        assertEquals("", s.episodes.get(0).title);
        // An absent servers key gives an empty list, not null.
        assertTrue(s.servers.isEmpty());
    }

    @Test
    public void userRoundTripAndDefaults() throws Exception {
        VipInfo vip = new VipInfo("TD-ABC", "vip", true, true, false, "VIP_30D", 12, "VIP còn 12 ngày");
        UserProfile user = new UserProfile(7, "an@mail.example", "An", "TD-ABC", vip, "REF1007", 3, 30, 2, 5, 10);
        assertEquals(user, UserParser.parse(new JSONObject(user.toJson().toString())));
        // Only id and username are given, so every other field takes its default.
        UserProfile bare = UserParser.parse(new JSONObject("{\"id\":3,\"username\":\"bo@mail.example\"}"));
        // The display name falls back to the username.
        assertEquals("bo@mail.example", bare.displayName);
        // vip is defaulted to an object, never null, so callers can read its flags directly.
        assertNotNull(bare.vip);
        assertFalse(bare.vip.isVip);
    }

    @Test
    public void backendHistoryItem() throws Exception {
        HistoryItem item = HistoryItemParser.parse(new JSONObject("{\"series_key\":\"k1\",\"title\":\"Phim\",\"page_url\":\"https://site.example/phim\","
                + "\"stream_url\":\"https://cdn.example/a.m3u8\",\"video_kind\":\"hls\",\"needs_proxy\":true,\"last_ep_num\":3,\"last_ep_label\":\"Tập 3\","
                + "\"position_sec\":30,\"duration_sec\":120,\"progress_pct\":25,\"bookmarked\":true,\"updated_at\":1700000000000}"));
        assertEquals("k1", item.seriesKey);
        // The JSON integer 3 is read as the Double 3.0.
        assertEquals(Double.valueOf(3.0), item.lastEpNum);
        assertEquals(25, item.progressPct);
        assertTrue(item.isBookmarked && item.needsProxy);
        // The millisecond timestamp is past the int range, so it must be read as a long.
        assertEquals(1700000000000L, item.updatedAt);
        // A missing last_ep_num stays null.
        assertNull(HistoryItemParser.parse(new JSONObject("{\"series_key\":\"k2\"}")).lastEpNum);
    }

    @Test
    public void resolvedVideoWithNullStringsHashes() {
        // Several string arguments are null. hashCode must not throw on them, and two equal
        // objects must hash alike.
        ResolvedVideo video = new ResolvedVideo(null, null, "", "", "t", "", false, true, 0.0, "", null);
        assertEquals(video.hashCode(), new ResolvedVideo(null, null, "", "", "t", "", false, true, 0.0, "", null).hashCode());
    }
}
