/*
 * Immutable value holding everything known about one resolved video: the URL to play, its source
 * page and referer, title, YouTube id, proxy and AI flags, duration, a message and series data.
 * The constructor sets every field once, and equals, hashCode and toString all cover the same
 * eleven fields in the same order.
 */
package app.ui;

import hashing.Hashes;
import runtime.Checks;

public final class ResolvedVideo {

    public final String kind;
    public final String playableUrl;
    public final String pageUrl;
    public final String referer;
    public final String title;
    public final String youtubeId;
    public final boolean needsProxy;
    public final boolean supportsAi;
    public final double durationSec;
    public final String message;
    public final SeriesInfo seriesInfo;

    /**
     * Stores each argument exactly as given, with no checks, so null reference fields are kept as
     * they are.
     */
    public ResolvedVideo(String kind, String playableUrl, String pageUrl, String referer, String title,
                  String youtubeId, boolean needsProxy, boolean supportsAi, double durationSec,
                  String message, SeriesInfo seriesInfo) {
        this.kind = kind;
        this.playableUrl = playableUrl;
        this.pageUrl = pageUrl;
        this.referer = referer;
        this.title = title;
        this.youtubeId = youtubeId;
        this.needsProxy = needsProxy;
        this.supportsAi = supportsAi;
        this.durationSec = durationSec;
        this.message = message;
        this.seriesInfo = seriesInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ResolvedVideo)) return false;
        ResolvedVideo other = (ResolvedVideo) obj;
        if (!Checks.equal(kind, other.kind)) return false;
        if (!Checks.equal(playableUrl, other.playableUrl)) return false;
        if (!Checks.equal(pageUrl, other.pageUrl)) return false;
        if (!Checks.equal(referer, other.referer)) return false;
        if (!Checks.equal(title, other.title)) return false;
        if (!Checks.equal(youtubeId, other.youtubeId)) return false;
        if (needsProxy != other.needsProxy) return false;
        if (supportsAi != other.supportsAi) return false;
        // Double.compare is used instead of == so that two NaN durations count as equal and 0.0
        // differs from -0.0, which matches Double.hashCode below.
        if (Double.compare(durationSec, other.durationSec) != 0) return false;
        if (!Checks.equal(message, other.message)) return false;
        if (!Checks.equal(seriesInfo, other.seriesInfo)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the string fields in declaration order, with 31 as the multiplier at each step, so
        // swapping two field values changes the hash. Hashes.mix counts a null string as 0, as equals
        // allows null fields.
        int result = Hashes.mix(Hashes.mix(Hashes.mix(Hashes.mix(
                Hashes.mix(Hashes.mix(0, 31, kind), 31, playableUrl), 31, pageUrl), 31, referer), 31, title), 31, youtubeId);
        result = (Boolean.hashCode(needsProxy) + result) * 31;
        result = (Boolean.hashCode(supportsAi) + result) * 31;
        result = Hashes.mix((Double.hashCode(durationSec) + result) * 31, 31, message);
        // A null seriesInfo adds 0, and this last field is added without a further multiply.
        return result + (seriesInfo != null ? seriesInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ResolvedVideo(kind=" + kind + ", playableUrl=" + playableUrl + ", pageUrl=" + pageUrl
                + ", referer=" + referer + ", title=" + title + ", youtubeId=" + youtubeId + ", needsProxy="
                + needsProxy + ", supportsAi=" + supportsAi + ", durationSec=" + durationSec + ", message="
                + message + ", seriesInfo=" + seriesInfo + ")";
    }
}
