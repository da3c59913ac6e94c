/*
 * The app's stored settings and session, kept in one SharedPreferences file: the auth token
 * (active_token), the signed-in user as UserProfile.toJson (active_user_json), the VIP licence
 * code, the TV pair code, a per-install device id, the backend base URL and the subtitle style.
 * Other keys (target_lang, trans_style, trans_mode, vip_auto_next_enabled) are read and written
 * by the callers straight through the public preferences field.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import app.parser.UserParser;
import app.ui.SubtitleStylePrefs;
import app.ui.UserProfile;
import java.util.UUID;
import org.json.JSONObject;

public final class PrefsStore {
    public final SharedPreferences preferences;

    public PrefsStore(Context context) {
        this.preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    // Bearer token of the signed-in account, "" when signed out.
    public final String getToken() {
        return preferences.getString("active_token", "");
    }

    // VIP licence code ("TD-…"), "" when none.
    public final String getAccessKey() {
        return preferences.getString("vip_code", "");
    }

    public final void saveVipCode(String vipCode) {
        preferences.edit().putString("vip_code", vipCode).apply();
    }

    // Pair code of the TV this phone casts to, "" when none.
    public final String getTvCode() {
        return preferences.getString("tv_pair_code", "");
    }

    public final void setTvCode(String code) {
        preferences.edit().putString("tv_pair_code", code).apply();
    }

    // Made once on first use and kept, so the backend sees the same device on every request.
    public final String getDeviceId() {
        String id = preferences.getString("device_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    // Backend address without a trailing "/"; the default is a placeholder host.
    public final String getBaseUrl() {
        String url = preferences.getString("base_url", "https://api.example.com");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public final void setBaseUrl(String url) {
        preferences.edit().putString("base_url", url).apply();
    }

    public final void saveUser(UserProfile user) {
        preferences.edit().putString("active_user_json", user.toJson().toString()).apply();
    }

    // The stored user, or null when none is stored or it cannot be read.
    public final UserProfile getUser() {
        String json = preferences.getString("active_user_json", "");
        if (json.length() == 0) {
            return null;
        }
        try {
            return UserParser.parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public final String getUsername() {
        UserProfile user = getUser();
        return user == null ? "" : user.username;
    }

    // The VIP flag of the stored user: VIP and not expired.
    public final boolean isVip() {
        UserProfile user = getUser();
        return user != null && user.vip.isVip && !user.vip.isExpired;
    }

    public final SubtitleStylePrefs getSubtitleStyle() {
        return new SubtitleStylePrefs(preferences.getFloat("sub_font_size", 18.0f), preferences.getString("sub_text_color", "#FFFFFF"), preferences.getInt("sub_bg_mode", 1), preferences.getInt("sub_position_mode", 0));
    }

    public final void setSubtitleStyle(SubtitleStylePrefs style) {
        preferences.edit().putFloat("sub_font_size", style.fontSizeSp).putString("sub_text_color", style.textColorHex).putInt("sub_bg_mode", style.bgMode).putInt("sub_position_mode", style.positionMode).apply();
    }

    // Signs out: drops the token and the stored user.
    public final void clear() {
        preferences.edit().remove("active_token").remove("active_user_json").apply();
    }
}
