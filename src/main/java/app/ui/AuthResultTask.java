/*
 * Runnable that applies a fetched UserProfile to MainActivity, so it must run on the main thread;
 * mode picks how much follows. Every mode stores result as accountProfile and calls updateAuthUi.
 * Mode 0 then toasts the VIP badge text. Mode 1 finishes a login by re-enabling the submit button,
 * refreshing home, greeting the user and resuming TV pairing. Any other mode just refreshes home.
 * Any Throwable, including the checked JSONException that JSONObject.put declares, is rethrown
 * unchanged.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import kotlin.text.StringsKt;
import org.json.JSONObject;

import runtime.Checks;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

public final class AuthResultTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final UserProfile result;

    public AuthResultTask(MainActivity activity, UserProfile result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    MainActivity mainActivity = this.activity;
                    mainActivity.accountProfile = result;
                    mainActivity.updateAuthUi();
                    Toast.makeText(mainActivity, result.vip.badgeText, 1).show();
                    break;
                case 1:
                    MainActivity mainActivity2 = this.activity;
                    View view = mainActivity2.btnMobAuthSubmit;
                    if (view == null) {
                        Checks.throwUninitialized("btnMobAuthSubmit");
                        throw null;
                    }
                    view.setEnabled(true);
                    mainActivity2.accountProfile = result;
                    mainActivity2.updateAuthUi();
                    mainActivity2.refreshHome();
                    Toast.makeText(mainActivity2, "Xin chào ".concat(result.displayName), 0).show();
                    // The pending pair code is trimmed and upper-cased with Locale.ROOT, so the
                    // result does not depend on the device language. For example " ab12c " becomes
                    // AB12C, five characters, which is enough to pair.
                    String upperCase = StringsKt.trim(mainActivity2.pendingPairCode).toString().toUpperCase(Locale.ROOT);
                    Checks.checkExpressionValue("toUpperCase(...)", upperCase);
                    if (upperCase.length() >= 4) {
                        // The pending code is cleared before pairing, so a later login does not
                        // pair with it again and falls through to the saved-code branch instead.
                        mainActivity2.pendingPairCode = "";
                        mainActivity2.pairWithTv(upperCase);
                    } else {
                        PrefsStore prefsStore = mainActivity2.prefs;
                        if (prefsStore == null) {
                            Checks.throwUninitialized("prefs");
                            throw null;
                        }
                        String str = prefsStore.getTvCode();
                        TvPairManager webSocketManager = mainActivity2.wsManager;
                        if (webSocketManager == null) {
                            Checks.throwUninitialized("wsManager");
                            throw null;
                        }
                        // The saved code is used only when the socket is already connected and the
                        // code has at least 4 characters; otherwise nothing more happens.
                        if (webSocketManager.connecting && str.length() >= 4) {
                            TvPairManager webSocketManager2 = mainActivity2.wsManager;
                            if (webSocketManager2 == null) {
                                Checks.throwUninitialized("wsManager");
                                throw null;
                            }
                            JSONObject jSONObject = new JSONObject();
                            // The socket gets a phone_hello message with logged_in set to true
                            // before the stream for the saved code is fetched.
                            jSONObject.put("type", "phone_hello");
                            jSONObject.put("logged_in", true);
                            webSocketManager2.sendMessage(jSONObject);
                            mainActivity2.fetchStreamForCode(str, true);
                        }
                    }
                    break;
                default:
                    MainActivity mainActivity3 = this.activity;
                    mainActivity3.accountProfile = result;
                    mainActivity3.updateAuthUi();
                    mainActivity3.refreshHome();
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // without wrapping and the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
