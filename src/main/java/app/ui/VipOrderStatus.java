/*
 * Immutable value holder for the state of a VIP order: its code, a status string, a paid flag, a
 * license key, the plan id and the amount. equals, hashCode and toString all cover the six fields
 * in constructor order.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class VipOrderStatus {
    public final String orderCode, status, licenseKey, planId;
    /**
     * paid is kept apart from status, and equals compares both, so two records with the same
     * status text but different paid flags differ.
     */
    public final boolean paid;
    public final long amountVnd;

    public VipOrderStatus(
        String orderCode,
        String status,
        boolean paid,
        String licenseKey,
        String planId,
        long amountVnd
    ) {
        this.orderCode = orderCode;
        this.status = status;
        this.paid = paid;
        this.licenseKey = licenseKey;
        this.planId = planId;
        this.amountVnd = amountVnd;
    }

    @Override
    public final boolean equals(final Object other) {
        VipOrderStatus vipOrderStatus = null;
        if (this != other) {
            if (other instanceof VipOrderStatus) {
                vipOrderStatus = (VipOrderStatus) other;
            } else return false;
            return Checks.areEqual(this.orderCode, vipOrderStatus.orderCode) && Checks.areEqual(this.status, vipOrderStatus.status) && this.paid == vipOrderStatus.paid && Checks.areEqual(this.licenseKey, vipOrderStatus.licenseKey) && Checks.areEqual(this.planId, vipOrderStatus.planId) && this.amountVnd == vipOrderStatus.amountVnd;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // orderCode is dereferenced directly and must be non-null. status, licenseKey and planId
        // pass through HashUtil.combine with factor 31, and amountVnd is added last via
        // Long.hashCode without a multiplier.
        return Long.hashCode(this.amountVnd) + HashUtil.combine(HashUtil.combine((Boolean.hashCode(this.paid) + HashUtil.combine(this.orderCode.hashCode() * 31, 31, this.status)) * 31, 31, this.licenseKey), 31, this.planId);
    }

    @Override
    public final String toString() {
        String string = this.orderCode;
        String s = this.status;
        boolean b = this.paid;
        String string2 = this.licenseKey;
        String s2 = this.planId;
        long amount = this.amountVnd;
        // Output reads VipOrderStatus(orderCode=..., status=..., paid=true or false,
        // licenseKey=..., planId=..., amountVnd=...), with the amount as a plain decimal.
        StringBuilder sb = new StringBuilder("VipOrderStatus(orderCode=");
        sb.append(string);
        sb.append(", status=");
        sb.append(s);
        sb.append(", paid=");
        sb.append(b);
        sb.append(", licenseKey=");
        sb.append(string2);
        sb.append(", planId=");
        sb.append(s2);
        sb.append(", amountVnd=");
        sb.append(amount);
        sb.append(")");
        return sb.toString();
    }
}
