/*
 * Immutable value type for one VIP plan. Two plans are equal only when all six fields match, and
 * hashCode folds the same six fields in declaration order, so equal plans hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtil;

public final class VipPlanItem {
    public final String id;
    public final String name;
    /**
     * A whole-number price, turned into display text by MainActivity.formatVnd.
     */
    public final long priceVnd;
    public final int durationDays;
    public final String description;
    public final String badge;

    public VipPlanItem(String id, String name, long priceVnd, int durationDays, String description, String badge) {
        this.id = id;
        this.name = name;
        this.priceVnd = priceVnd;
        this.durationDays = durationDays;
        this.description = description;
        this.badge = badge;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VipPlanItem)) {
            return false;
        }
        VipPlanItem vipPlanItem = (VipPlanItem) obj;
        // Strings are compared with a null-tolerant equality check, and the two numbers are
        // compared directly.
        return Intrinsics.areEqual(this.id, vipPlanItem.id) && Intrinsics.areEqual(this.name, vipPlanItem.name) && this.priceVnd == vipPlanItem.priceVnd && this.durationDays == vipPlanItem.durationDays && Intrinsics.areEqual(this.description, vipPlanItem.description) && Intrinsics.areEqual(this.badge, vipPlanItem.badge);
    }

    public final int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field, with
        // HashUtil.mixHash folding in name and description. For example, the price step adds
        // Long.hashCode(priceVnd) to the id-and-name value times 31. The id and badge are
        // dereferenced directly, so both must be non-null to hash.
        return this.badge.hashCode() + HashUtil.mixHash((Integer.hashCode(this.durationDays) + ((Long.hashCode(this.priceVnd) + HashUtil.mixHash(this.id.hashCode() * 31, 31, this.name)) * 31)) * 31, 31, this.description);
    }

    public final String toString() {
        return "VipPlanItem(id=" + this.id + ", name=" + this.name + ", priceVnd=" + this.priceVnd + ", durationDays=" + this.durationDays + ", description=" + this.description + ", badge=" + this.badge + ")";
    }
}
