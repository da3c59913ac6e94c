/*
 * Holds one entry in an episode list: its number, label, title, URL, referer and a flag marking it
 * as current. equals, hashCode and toString all cover every field, including the mutable current
 * flag. Two items that differ only in whether they are current are therefore unequal and usually
 * hash differently.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class EpisodeItem {
    public final Double episodeNum;
    public final String label;
    public final String title;
    public final String url;
    public final String referer;
    /**
     * This is the only non-final field. Because equals and hashCode read it, flipping it changes
     * the item's hash, so it should not be flipped while the item sits in a hash-based collection.
     */
    public boolean current;

    public EpisodeItem(
            Double episodeNum,
            String label,
            String title,
            String url,
            String referer,
            boolean current
    ) {
        this.episodeNum = episodeNum;
        this.label = label;
        this.title = title;
        this.url = url;
        this.referer = referer;
        this.current = current;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if (this == other) {
            result = true;
        } else if (!(other instanceof EpisodeItem o)) {
            result = false;
        } else if (!Checks.areEqual(this.episodeNum, o.episodeNum)) {
            result = false;
        } else if (!Checks.areEqual(this.label, o.label)) {
            result = false;
        } else if (!Checks.areEqual(this.title, o.title)) {
            result = false;
        } else if (!Checks.areEqual(this.url, o.url)) {
            result = false;
        } else if (!Checks.areEqual(this.referer, o.referer)) {
            result = false;
        } else result = this.current == o.current;
        return result;
    }

    @Override
    public final int hashCode() {
        // A null episode number contributes 0. Each string field is then folded in through
        // HashUtil.mixHash with 31, in the same order as equals, and current is added last without
        // a further multiply.
        return Boolean.hashCode(this.current) + HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash((this.episodeNum == null ? 0 : this.episodeNum.hashCode()) * 31, 31, this.label), 31, this.title), 31, this.url), 31, this.referer);
    }

    @Override
    public final String toString() {
        return "EpisodeItem(num=" + this.episodeNum + ", label=" + this.label + ", title=" + this.title + ", url=" + this.url + ", referer=" + this.referer + ", current=" + this.current + ")";
    }
}
