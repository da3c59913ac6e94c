/*
 * Turns one of several numbered button actions from the main screen into work on that screen's
 * state: logging out, binding a VIP code, pairing with and remote-controlling a TV, updates and
 * stage changes. Each click reads the activity's fields at click time, not at construction, so a
 * listener made early sees later values. Network work goes to the activity's executor as task
 * objects, while local session and UI state change right away on the calling thread. The JSON
 * messages for the TV all go through the activity's shared TvPairManager.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import runtime.Checks;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

/**
 * Several buttons can share this class; only the fixed actionId decides which branch runs on a
 * click.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Any id outside 0 to 16 falls to the default branch and does nothing.
     */
    public final int actionId;
    public final MainActivity activity;

    public ActionClickListener(MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A local copy keeps every branch on the same activity reference.
        MainActivity activity = this.activity;
        try {
            switch (this.actionId) {
                case 0: {
                    PrefsStore prefs = activity.prefs;
                    if (prefs == null) {
                        // throwUninitialized is meant to throw; the throw null after it ends the
                        // branch even if it returns, and the same pairing recurs below for every
                        // late-set field.
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                    // The token must be read before clear below, because the task captures
                    // this value; reading it later could give the cleared one.
                    String token = prefs.getToken();
                    // The task runs on the executor, so it may still be running after the local
                    // session is already cleared.
                    ActivityTask task = new ActivityTask(activity, token, 4);
                    activity.executor.execute(task);
                    PrefsStore prefs2 = activity.prefs;
                    if (prefs2 == null) {
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                    prefs2.clear();
                    // Dropping the profile before updateAuthUi and refreshHome lets both redraw as
                    // logged out.
                    activity.accountProfile = null;
                    activity.updateAuthUi();
                    activity.refreshHome();
                    return;
                }
                case 1: {
                    PrefsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                    String token = prefs.getToken();
                    // With no stored token there is no account to bind to, so the click is ignored
                    // silently.
                    if (token.length() != 0) {
                        EditText editText = activity.etMobVipBind;
                        if (editText == null) {
                            Checks.throwUninitialized("etMobVipBind");
                            throw null;
                        }
                        // Trimming and then upper-casing with Locale.ROOT normalises input the
                        // same way on every device locale, e.g. "  ab12x " becomes "AB12X".
                        String upperCase = StringsKt.trim(editText.getText().toString()).toString().toUpperCase(Locale.ROOT);
                        Checks.checkExpressionNotNull("toUpperCase(...)", upperCase);
                        MainActionTask task = new MainActionTask(activity, token, upperCase, 3);
                        activity.executor.execute(task);
                    }
                    return;
                }
                case 2: {
                    EditText editText = activity.etMobPairCode;
                    if (editText == null) {
                        Checks.throwUninitialized("etMobPairCode");
                        throw null;
                    }
                    String upperCase = StringsKt.trim(editText.getText().toString()).toString().toUpperCase(Locale.ROOT);
                    Checks.checkExpressionNotNull("toUpperCase(...)", upperCase);
                    // Only a minimum length of 4 is checked here, so "ab1" shows the toast while "
                    // ab12 " pairs as "AB12".
                    if (upperCase.length() >= 4) {
                        activity.pairWithTv(upperCase);
                        return;
                    } else {
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activity, "Nhập đúng mã TV 4-6 ký tự", 0).show();
                        return;
                    }
                }
                case 3: {
                    TvPairManager tvPairManager = activity.wsManager;
                    if (tvPairManager == null) {
                        Checks.throwUninitialized("wsManager");
                        throw null;
                    }
                    JSONObject message = new JSONObject();
                    // Each message type is a plain JSON object; only sub_size also carries a
                    // signed delta.
                    message.put("type", "toggle_play");
                    tvPairManager.sendMessage(message);
                    return;
                }
                case 4: {
                    TvPairManager tvPairManager = activity.wsManager;
                    if (tvPairManager == null) {
                        Checks.throwUninitialized("wsManager");
                        throw null;
                    }
                    JSONObject message = new JSONObject();
                    message.put("type", "sub_size");
                    // Decrease and increase differ only in the sign of the step, -2 here and +2 in
                    // the next action.
                    message.put("delta", -2);
                    tvPairManager.sendMessage(message);
                    return;
                }
                case 5: {
                    TvPairManager tvPairManager = activity.wsManager;
                    if (tvPairManager == null) {
                        Checks.throwUninitialized("wsManager");
                        throw null;
                    }
                    JSONObject message = new JSONObject();
                    message.put("type", "sub_size");
                    message.put("delta", 2);
                    tvPairManager.sendMessage(message);
                    return;
                }
                case 6: {
                    TvPairManager tvPairManager = activity.wsManager;
                    if (tvPairManager == null) {
                        Checks.throwUninitialized("wsManager");
                        throw null;
                    }
                    JSONObject message = new JSONObject();
                    // stop_tv is sent first, while the connection is still open; calling
                    // disconnect before it could leave the TV without the stop message.
                    message.put("type", "stop_tv");
                    tvPairManager.sendMessage(message);
                    TvPairManager tvPairManager2 = activity.wsManager;
                    if (tvPairManager2 == null) {
                        Checks.throwUninitialized("wsManager");
                        throw null;
                    }
                    tvPairManager2.disconnect();
                    PrefsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                    // Clearing the stored code with an empty string stops the TV pairing from
                    // being kept in preferences.
                    prefs.setTvCode("");
                    activity.updateTvStatus(0, false);
                    return;
                }
                case 7:
                    activity.showVipPurchaseDialog();
                    return;
                case 8: {
                    AppVersionInfo updateInfo = activity.updateInfo;
                    // The stored update is downloaded only when it exists, its versionCode is
                    // greater than 6 and an APK is available; any other case, including no info
                    // yet, asks for a fresh check instead.
                    if (updateInfo == null || updateInfo.versionCode <= 6 || !updateInfo.apkAvailable) {
                        activity.checkForUpdate(true);
                        return;
                    } else {
                        activity.downloadUpdate(updateInfo);
                        return;
                    }
                }
                case 9:
                    activity.showStage(3);
                    return;
                // Actions 10 to 14 do nothing
                case 10:
                    return;
                case 11:
                    return;
                case 12:
                    return;
                case 13:
                    return;
                case 14:
                    return;
                case 15:
                    activity.showStage(0);
                    return;
                case 16: {
                    EditText editText = activity.etCatSearch;
                    if (editText == null) {
                        Checks.throwUninitialized("etCatSearch");
                        throw null;
                    }
                    StringsKt.trim(editText.getText().toString()).toString();
                    return;
                }
                default:
                    return;
            }
        } catch (JSONException e) {
            // onClick cannot declare JSONException, so the exception thrown by JSONObject.put
            // leaves unchanged as an unchecked throw.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original exception object propagates as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
