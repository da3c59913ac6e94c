/*
 * Immutable value holder for one account's VIP state: a code, tier, plan type and badge text,
 * three status flags and a count of days left. Every field is set once in the constructor. equals,
 * hashCode and toString all cover the same eight fields, so two instances built from equal values
 * compare equal, hash alike and print alike.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class VipInfo {
    public final String vipCode, tier, planType, badgeText;
    public final boolean isVip, isValid, isExpired;
    public final int daysLeft;

    public VipInfo(
        String vipCode,
        String tier,
        boolean isVip,
        boolean isValid,
        boolean isExpired,
        String planType,
        int daysLeft,
        String badgeText
    ) {
        this.vipCode = vipCode;
        this.tier = tier;
        this.isVip = isVip;
        this.isValid = isValid;
        this.isExpired = isExpired;
        this.planType = planType;
        this.daysLeft = daysLeft;
        this.badgeText = badgeText;
    }

    @Override
    public final boolean equals(final Object other) {
        VipInfo vipInfo = null;
        // The same reference returns true at once. Any other object, null included since
        // instanceof is false for null, must be a VipInfo and then match field by field: strings
        // through Checks.areEqual, the flags and daysLeft by value.
        if (this != other) {
            if (other instanceof VipInfo) {
                vipInfo = (VipInfo) other;
            } else return false;
            return Checks.areEqual(this.vipCode, vipInfo.vipCode) && Checks.areEqual(this.tier, vipInfo.tier) && this.isVip == vipInfo.isVip && this.isValid == vipInfo.isValid && this.isExpired == vipInfo.isExpired && Checks.areEqual(this.planType, vipInfo.planType) && this.daysLeft == vipInfo.daysLeft && Checks.areEqual(this.badgeText, vipInfo.badgeText);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // vipCode and badgeText are dereferenced directly, so both must be non-null here. The
        // fields are folded in constructor order with a factor of 31, with tier and planType
        // passing through HashUtil.combine.
        return this.badgeText.hashCode() + ((HashUtil.combine((Boolean.hashCode(this.isExpired) + ((Boolean.hashCode(this.isValid) + ((Boolean.hashCode(this.isVip) + HashUtil.combine(this.vipCode.hashCode() * 31, 31, this.tier)) * 31)) * 31)) * 31, 31, this.planType) + Integer.hashCode(this.daysLeft)) * 31);
    }

    @Override
    public final String toString() {
        String string = this.vipCode;
        String s = this.tier;
        boolean b = this.isVip;
        boolean b2 = this.isValid;
        boolean b3 = this.isExpired;
        String s2 = this.planType;
        int days = this.daysLeft;
        String badgeText = this.badgeText;
        StringBuilder sb = new StringBuilder("VipInfo(vipCode=");
        sb.append(string);
        sb.append(", tier=");
        sb.append(s);
        sb.append(", isVip=");
        sb.append(b);
        sb.append(", isValid=");
        sb.append(b2);
        sb.append(", isExpired=");
        sb.append(b3);
        sb.append(", planType=");
        sb.append(s2);
        sb.append(", daysLeft=");
        sb.append(days);
        sb.append(", badgeText=");
        sb.append(badgeText);
        sb.append(")");
        return sb.toString();
    }
}
