/*
 * Holds an account profile: identity, VIP state, referral figures and bookmark counts, with value
 * equality and JSON output. toJson writes the flat fields under snake_case keys and nests the
 * VipInfo fields in a "vip" object. The VIP code therefore appears twice: at the top level from
 * vipCode and inside "vip" from vip.vipCode. vip must be non-null, because both toJson and
 * hashCode dereference it.
 */
package app.ui;

import org.json.JSONObject;

import runtime.Checks;
import util.HashUtil;

public final class UserProfile {
    public final int id;
    public final String username;
    public final String displayName;
    public final String vipCode;
    /**
     * equals compares this field with Checks.areEqual and hashCode uses its own hashCode, so
     * VipInfo's equality decides whether two profiles match.
     */
    public final VipInfo vip;
    public final String referralCode;
    public final int referralBonusDays;
    public final int referralMaxDays;
    public final int referralCount;
    /**
     * bookmarkCount and freeBookmarkLimit are stored as given; nothing here compares them or
     * enforces the limit.
     */
    public final int bookmarkCount;
    public final int freeBookmarkLimit;

    public UserProfile(int id, String username, String displayName, String vipCode, VipInfo vip, String referralCode, int referralBonusDays, int referralMaxDays, int referralCount, int bookmarkCount, int freeBookmarkLimit) {
        this.id = id;
        this.username = username;
        this.displayName = displayName;
        this.vipCode = vipCode;
        this.vip = vip;
        this.referralCode = referralCode;
        this.referralBonusDays = referralBonusDays;
        this.referralMaxDays = referralMaxDays;
        this.referralCount = referralCount;
        this.bookmarkCount = bookmarkCount;
        this.freeBookmarkLimit = freeBookmarkLimit;
    }

    public final JSONObject toJson() {
        // JSONObject.put declares the checked JSONException. Anything thrown while building is
        // rethrown unchanged through sneakyThrow rather than wrapped.
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("username", username);
            o.put("display_name", displayName);
            o.put("vip_code", vipCode);
            o.put("referral_code", referralCode);
            o.put("referral_bonus_days", referralBonusDays);
            o.put("referral_max_days", referralMaxDays);
            o.put("referral_count", referralCount);
            o.put("bookmark_count", bookmarkCount);
            o.put("free_bookmark_limit", freeBookmarkLimit);
            // jsonObject is the same object as o, so putting the nested vip object into it also
            // puts it into the returned o.
            JSONObject jsonObject = o;
            // This nested object holds the VIP block; its keys are fixed and filled straight from
            // vip's fields.
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("vip_code", vip.vipCode);
            jsonObject2.put("tier", vip.tier);
            jsonObject2.put("is_vip", vip.isVip);
            jsonObject2.put("is_valid", vip.isValid);
            jsonObject2.put("is_expired", vip.isExpired);
            jsonObject2.put("plan_type", vip.planType);
            jsonObject2.put("days_left", vip.daysLeft);
            jsonObject2.put("badge_text", vip.badgeText);
            jsonObject.put("vip", jsonObject2);
            return o;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only satisfies Java's rule that
            // every path must return or throw.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean equals(Object o) {
        boolean z;
        if (this == o) {
            z = true;
        } else if (!(o instanceof UserProfile)) {
            z = false;
        } else {
            UserProfile userProfile = (UserProfile) o;
            if (this.id != userProfile.id) {
                z = false;
            } else if (!Checks.areEqual(this.username, userProfile.username)) {
                z = false;
            } else if (!Checks.areEqual(this.displayName, userProfile.displayName)) {
                z = false;
            } else if (!Checks.areEqual(this.vipCode, userProfile.vipCode)) {
                z = false;
            } else if (!Checks.areEqual(this.vip, userProfile.vip)) {
                z = false;
            } else if (!Checks.areEqual(this.referralCode, userProfile.referralCode)) {
                z = false;
            } else if (this.referralBonusDays != userProfile.referralBonusDays) {
                z = false;
            } else if (this.referralMaxDays != userProfile.referralMaxDays) {
                z = false;
            } else if (this.referralCount != userProfile.referralCount) {
                z = false;
            } else if (this.bookmarkCount != userProfile.bookmarkCount) {
                z = false;
            } else if (this.freeBookmarkLimit != userProfile.freeBookmarkLimit) {
                z = false;
            } else {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // String fields go through HashUtil.mixHash with 31, and int fields are added and then
        // multiplied by 31, in the same order as equals. freeBookmarkLimit is added last without a
        // final multiply.
        int result = HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(Integer.hashCode(this.id) * 31, 31, this.username), 31, this.displayName), 31, this.vipCode);
        result = HashUtil.mixHash((this.vip.hashCode() + result) * 31, 31, this.referralCode);
        result = (Integer.hashCode(this.referralBonusDays) + result) * 31;
        result = (Integer.hashCode(this.referralMaxDays) + result) * 31;
        result = (Integer.hashCode(this.referralCount) + result) * 31;
        result = (Integer.hashCode(this.bookmarkCount) + result) * 31;
        return Integer.hashCode(this.freeBookmarkLimit) + result;
    }

    @Override
    public final String toString() {
        return "UserProfile(id=" + this.id + ", username=" + this.username + ", displayName=" + this.displayName + ", vipCode=" + this.vipCode + ", vip=" + this.vip + ", referralCode=" + this.referralCode + ", referralBonusDays=" + this.referralBonusDays + ", referralMaxDays=" + this.referralMaxDays + ", referralCount=" + this.referralCount + ", bookmarkCount=" + this.bookmarkCount + ", freeBookmarkLimit=" + this.freeBookmarkLimit + ")";
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast checks nothing. The original throwable, checked or
        // not, reaches the caller unchanged.
        throw (T) thrown;
    }
}
