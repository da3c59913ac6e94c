/*
 * Reads an account as UserProfile.toJson writes it and the backend sends it as "user", with the
 * nested "vip" object. A missing vip object gives a non-VIP VipInfo, so vip is never null.
 */
package app.parser;

import app.ui.UserProfile;
import app.ui.VipInfo;
import org.json.JSONObject;

public final class UserParser {
    public static UserProfile parse(JSONObject json) {
        JSONObject v = json.optJSONObject("vip");
        if (v == null) {
            v = new JSONObject();
        }
        VipInfo vip = new VipInfo(v.optString("vip_code", ""), v.optString("tier", "free"), v.optBoolean("is_vip", false), v.optBoolean("is_valid", false), v.optBoolean("is_expired", false), v.optString("plan_type", ""), v.optInt("days_left", 0), v.optString("badge_text", ""));
        String username = json.optString("username", "");
        return new UserProfile(json.optInt("id", 0), username, json.optString("display_name", username), json.optString("vip_code", ""), vip, json.optString("referral_code", ""), json.optInt("referral_bonus_days", 0), json.optInt("referral_max_days", 0), json.optInt("referral_count", 0), json.optInt("bookmark_count", 0), json.optInt("free_bookmark_limit", 0));
    }
}
