/*
 * Asks the activity's ApiClient for a claim code for the given user and token, then normalizes the
 * code. When the code is usable, it posts a TvHandoffTask to the activity's handler so the
 * display step runs there. showDialog is passed through unchanged.
 */
package app.ui;

import java.util.Locale;

import kotlin.text.StringsKt;
import org.json.JSONObject;

import site.sysavex.browser.MainActivity;
import app.remote.ApiClient;

public final class ClaimCodeTask implements Runnable {
    public final MainActivity activity;
    public final String userName;
    public final String token;
    public final boolean showDialog;

    public ClaimCodeTask(MainActivity activity, String userName, String token, boolean showDialog) {
        this.activity = activity;
        this.userName = userName;
        this.token = token;
        this.showDialog = showDialog;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        try {
            ApiClient api = activity.api;
            JSONObject object = api.issueHandoff(this.userName, this.token);
            // The code is trimmed and upper-cased with Locale.ROOT, so the result does not depend
            // on the device locale. A missing claim_code yields an empty string, and " ab12 "
            // becomes "AB12".
            String claimCode = StringsKt.trim(object.optString("claim_code", "")).toString().toUpperCase(Locale.ROOT);
            String username = object.optString("username", "");
            String displayName = object.optString("display_name", username);
            // Codes shorter than four characters, including the empty default, are dropped and
            // nothing is posted.
            if (claimCode.length() >= 4) {
                activity.mainHandler.post(new TvHandoffTask(activity, claimCode, username, displayName, this.showDialog));
            }
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
