/*
 * Holds one subtitle cue: start and end times in seconds and its text. equals compares the times
 * with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. This matches Double.hashCode,
 * which keeps equal segments hashing alike. Nothing checks that startSec is at most endSec.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleSegment {
    public final double startSec;
    public final double endSec;
    public final String text;

    public SubtitleSegment(double d, double d2, String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        this.startSec = d;
        this.endSec = d2;
        this.text = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubtitleSegment)) {
            return false;
        }
        SubtitleSegment subtitleSegment = (SubtitleSegment) obj;
        if (Double.compare(this.startSec, subtitleSegment.startSec) != 0 || Double.compare(this.endSec, subtitleSegment.endSec) != 0 || !Intrinsics.areEqual(this.text, subtitleSegment.text)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash folds startSec, then endSec, then text, multiplying by 31 between steps.
        return this.text.hashCode() + ((Double.hashCode(this.endSec) + (Double.hashCode(this.startSec) * 31)) * 31);
    }

    public final String toString() {
        double d = this.endSec;
        StringBuilder sb = new StringBuilder("SubtitleSegment(startSec=");
        sb.append(this.startSec);
        sb.append(", endSec=");
        sb.append(d);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(")");
        return sb.toString();
    }
}
