/*
 * Holds one playback server entry: name, URL, kind, referer, a blocked flag and a mutable active
 * flag. equals and hashCode cover all six fields, including active, so switching the active server
 * changes how items compare. toString prints every field in declaration order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtil;

public final class ServerItem {
    public final String name;
    public final String url;
    public final String kind;
    public final String referer;
    /**
     * This is the only mutable field; flipping it changes this item's hash and the hash of any
     * SeriesInfo whose servers list contains it.
     */
    public boolean active;
    public final boolean blocked;

    public ServerItem(String str, String str2, String str3, String str4, boolean z, boolean z2) {
        this.name = str;
        this.url = str2;
        this.kind = str3;
        this.referer = str4;
        this.active = z;
        this.blocked = z2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerItem)) {
            return false;
        }
        ServerItem serverItem = (ServerItem) obj;
        if (!Intrinsics.areEqual(this.name, serverItem.name) || !Intrinsics.areEqual(this.url, serverItem.url) || !Intrinsics.areEqual(this.kind, serverItem.kind) || !Intrinsics.areEqual(this.referer, serverItem.referer) || this.active != serverItem.active || this.blocked != serverItem.blocked) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // name.hashCode() is called directly, so hashing needs a non-null name; the other strings
        // are mixed in order url, kind, referer.
        return Boolean.hashCode(this.blocked) + ((Boolean.hashCode(this.active) + HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(this.name.hashCode() * 31, 31, this.url), 31, this.kind), 31, this.referer)) * 31);
    }

    public final String toString() {
        boolean z = this.active;
        StringBuilder sb = new StringBuilder("ServerItem(name=");
        sb.append(this.name);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", referer=");
        sb.append(this.referer);
        sb.append(", active=");
        sb.append(z);
        sb.append(", blocked=");
        sb.append(this.blocked);
        sb.append(")");
        return sb.toString();
    }
}
