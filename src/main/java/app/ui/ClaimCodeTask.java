/*
 * Asks the activity's ApiClient for a claim code for the given session token and TV pair code, then
 * normalizes the code. When the code is usable, it posts a TvHandoffTask to the activity's handler
 * so the display step runs there. force is passed through unchanged.
 */
package app.ui;

import java.util.Locale;

import kotlin.text.StringsKt;
import org.json.JSONObject;

import site.sysavex.browser.MainActivity;
import app.remote.ApiClient;

public final class ClaimCodeTask implements Runnable {
    public final MainActivity activity;
    public final String token;
    public final String pairCode;
    public final boolean force;

    public ClaimCodeTask(MainActivity activity, String token, String pairCode, boolean force) {
        this.activity = activity;
        this.token = token;
        this.pairCode = pairCode;
        this.force = force;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        try {
            ApiClient api = activity.api;
            JSONObject object = api.issueHandoff(this.token, this.pairCode);
            // The code is trimmed and upper-cased with Locale.ROOT, so the result does not depend
            // on the device locale. A missing claim_code yields an empty string, and " ab12 "
            // becomes "AB12".
            String claimCode = StringsKt.trim(object.optString("claim_code", "")).toString().toUpperCase(Locale.ROOT);
            String username = object.optString("username", "");
            String displayName = object.optString("display_name", username);
            // Codes shorter than four characters, including the empty default, are dropped and
            // nothing is posted.
            if (claimCode.length() >= 4) {
                activity.mainHandler.post(new TvHandoffTask(activity, claimCode, username, displayName, this.force));
            }
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
