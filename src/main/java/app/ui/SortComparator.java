/*
 * Sorts lists by their start key: mode 5 orders subtitle segments by startSec, mode 4 orders
 * (keyword, bytes) pairs by keyword.
 */
package app.ui;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 4:
                return ((String) ((kotlin.Pair) a).getFirst()).compareTo((String) ((kotlin.Pair) b).getFirst());
            default:
                return Double.compare(((SubtitleSegment) a).startSec, ((SubtitleSegment) b).startSec);
        }
    }
}
