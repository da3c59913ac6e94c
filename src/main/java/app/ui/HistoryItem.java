/*
 * Records one watched series: where it came from, the stream to play, the last episode reached,
 * playback position and progress, bookmark state and update time. equals and hashCode cover all
 * sixteen fields. Two entries for the same seriesKey that differ only in position or updatedAt are
 * therefore unequal, so matching by series needs a direct seriesKey comparison. seriesKey must be
 * non-null, because hashCode calls its hashCode directly; the other strings go through
 * HashUtil.mixHash.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class HistoryItem {
    public final String seriesKey;
    public final String title;
    public final String pageUrl;
    public final String streamUrl;
    public final String refererUrl;
    public final String videoKind;
    public final String youtubeId;
    public final boolean needsProxy;
    /**
     * This is a boxed Double and may be null. equals compares it with Checks.areEqual, and
     * hashCode maps null to 0.
     */
    public final Double lastEpNum;
    public final String lastEpLabel;
    public final String lastEpUrl;
    /**
     * positionSec, durationSec and progressPct are stored independently; this class never
     * recomputes the percentage. For example, 300 and 1200 seconds do not by themselves yield 25.
     */
    public final double positionSec;
    public final double durationSec;
    public final int progressPct;
    public final boolean isBookmarked;
    /**
     * Because this is part of equality, saving the same entry again with a new timestamp produces
     * an unequal item.
     */
    public final long updatedAt;

    public HistoryItem(String seriesKey, String title, String pageUrl, String streamUrl, String refererUrl, String videoKind, String youtubeId, boolean needsProxy, Double lastEpNum, String lastEpLabel, String lastEpUrl, double positionSec, double durationSec, int progressPct, boolean isBookmarked, long updatedAt) {
        this.seriesKey = seriesKey;
        this.title = title;
        this.pageUrl = pageUrl;
        this.streamUrl = streamUrl;
        this.refererUrl = refererUrl;
        this.videoKind = videoKind;
        this.youtubeId = youtubeId;
        this.needsProxy = needsProxy;
        this.lastEpNum = lastEpNum;
        this.lastEpLabel = lastEpLabel;
        this.lastEpUrl = lastEpUrl;
        this.positionSec = positionSec;
        this.durationSec = durationSec;
        this.progressPct = progressPct;
        this.isBookmarked = isBookmarked;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z;
        if (this == o) {
            z = true;
        } else if (!(o instanceof HistoryItem)) {
            z = false;
        } else {
            HistoryItem historyItem = (HistoryItem) o;
            if (!Checks.areEqual(this.seriesKey, historyItem.seriesKey)) {
                z = false;
            } else if (!Checks.areEqual(this.title, historyItem.title)) {
                z = false;
            } else if (!Checks.areEqual(this.pageUrl, historyItem.pageUrl)) {
                z = false;
            } else if (!Checks.areEqual(this.streamUrl, historyItem.streamUrl)) {
                z = false;
            } else if (!Checks.areEqual(this.refererUrl, historyItem.refererUrl)) {
                z = false;
            } else if (!Checks.areEqual(this.videoKind, historyItem.videoKind)) {
                z = false;
            } else if (!Checks.areEqual(this.youtubeId, historyItem.youtubeId)) {
                z = false;
            } else if (this.needsProxy != historyItem.needsProxy) {
                z = false;
            } else if (!Checks.areEqual(this.lastEpNum, historyItem.lastEpNum)) {
                z = false;
            } else if (!Checks.areEqual(this.lastEpLabel, historyItem.lastEpLabel)) {
                z = false;
            } else if (!Checks.areEqual(this.lastEpUrl, historyItem.lastEpUrl)) {
                z = false;
            } else if (Double.compare(this.positionSec, historyItem.positionSec) != 0) {
                z = false;
            } else if (Double.compare(this.durationSec, historyItem.durationSec) != 0) {
                z = false;
            } else if (this.progressPct != historyItem.progressPct) {
                z = false;
            } else if (this.isBookmarked != historyItem.isBookmarked) {
                z = false;
            } else if (this.updatedAt != historyItem.updatedAt) {
                z = false;
            } else {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Fields are hashed in the same order as equals. Each running sum is multiplied by 31
        // before the next field is added, and updatedAt is added last without a multiply.
        int result = HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(this.seriesKey.hashCode() * 31, 31, this.title), 31, this.pageUrl), 31, this.streamUrl), 31, this.refererUrl), 31, this.videoKind), 31, this.youtubeId);
        result = (Boolean.hashCode(this.needsProxy) + result) * 31;
        result = HashUtil.mixHash(HashUtil.mixHash((result + (this.lastEpNum == null ? 0 : this.lastEpNum.hashCode())) * 31, 31, this.lastEpLabel), 31, this.lastEpUrl);
        result = (Double.hashCode(this.positionSec) + result) * 31;
        result = (Double.hashCode(this.durationSec) + result) * 31;
        result = (Integer.hashCode(this.progressPct) + result) * 31;
        result = (Boolean.hashCode(this.isBookmarked) + result) * 31;
        return Long.hashCode(this.updatedAt) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HistoryItem(seriesKey=");
        sb.append(this.seriesKey);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", pageUrl=");
        sb.append(this.pageUrl);
        sb.append(", streamUrl=");
        sb.append(this.streamUrl);
        sb.append(", refererUrl=");
        sb.append(this.refererUrl);
        sb.append(", videoKind=");
        sb.append(this.videoKind);
        sb.append(", youtubeId=");
        sb.append(this.youtubeId);
        sb.append(", needsProxy=");
        sb.append(this.needsProxy);
        sb.append(", lastEpNum=");
        sb.append(this.lastEpNum);
        sb.append(", lastEpLabel=");
        sb.append(this.lastEpLabel);
        sb.append(", lastEpUrl=");
        sb.append(this.lastEpUrl);
        sb.append(", positionSec=");
        sb.append(this.positionSec);
        sb.append(", durationSec=");
        sb.append(this.durationSec);
        sb.append(", progressPct=");
        sb.append(this.progressPct);
        sb.append(", isBookmarked=");
        sb.append(this.isBookmarked);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(")");
        return sb.toString();
    }
}
