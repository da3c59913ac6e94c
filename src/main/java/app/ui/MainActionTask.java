/*
 * Runs one of several MainActivity jobs, chosen by the action number, using url and token as that
 * action's two string inputs. Actions 1 to 5 call ApiClient and never touch views themselves. They
 * post a follow-up task through mainHandler with the result, or an ErrorTask on failure. Action 0
 * and the default branch change views directly, so they must run on the main thread.
 * BrowserWebViewClient posts action 6, which lands in the default branch.
 */
package app.ui;

import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.ApiClient;
import runtime.Checks;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

public final class MainActionTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 5 have their own cases, and any other value takes the
     * stream-report branch.
     */
    public final int action;
    public final MainActivity activity;
    public final String url;
    public final String token;

    public MainActionTask(MainActivity activity, String url, String token, int action) {
        this.action = action;
        this.activity = activity;
        this.url = url;
        this.token = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        String token = this.token;
        String url = this.url;
        MainActivity mainActivity = this.activity;
        switch (i) {
            // TV pairing confirmation: sends a tv_auth_approved message carrying token as
            // auth_code through wsManager. It then shows url with the saved user name in the
            // pairing status and a toast. Any of wsManager, tvMobPairStatus or prefs being null
            // goes to Checks.throwUninitialized followed by throw null, so the branch never
            // continues without them.
            case 0:
                TvPairManager tvPairManager = mainActivity.wsManager;
                if (tvPairManager == null) {
                    Checks.throwUninitialized("wsManager");
                    throw null;
                }
                JSONObject message = new JSONObject();
                try {
                    message.put("type", "tv_auth_approved");
                    message.put("auth_code", token);
                } catch (JSONException e) {
                    // JSONException is checked, so rethrow lets it leave run, which cannot declare
                    // it, without being wrapped.
                    throw rethrow(e);
                }
                tvPairManager.sendMessage(message);
                TextView textView = mainActivity.tvMobPairStatus;
                if (textView == null) {
                    Checks.throwUninitialized("tvMobPairStatus");
                    throw null;
                }
                PrefsStore prefsStore = mainActivity.prefs;
                if (prefsStore != null) {
                    textView.setText("✓ Đã kết nối & tự động đăng nhập " + url + " (" + prefsStore.getUsername() + ")");
                    TextView textView2 = mainActivity.tvMobPairStatus;
                    if (textView2 != null) {
                        textView2.setTextColor(Color.parseColor("#4ADE80"));
                        Toast.makeText(mainActivity, "Đã tự động đăng nhập tài khoản lên " + url + "!", 1).show();
                        return;
                    } else {
                        Checks.throwUninitialized("tvMobPairStatus");
                        throw null;
                    }
                } else {
                    Checks.throwUninitialized("prefs");
                    throw null;
                }
            // Account deletion: token is the password and url must be non-empty. An empty url
            // raises IllegalStateException ("not logged in"), which like any API failure is posted
            // as ErrorTask mode 5. On success, MainActivityAction mode 3 is posted.
            case 1:
                Handler handler = mainActivity.mainHandler;
                int style = MainActivity.DEFAULT_STYLE;
                try {
                    ApiClient apiClient = mainActivity.api;
                    if (apiClient != null) {
                        Checks.checkNotNullParameter("password", token);
                        if (url.length() == 0) {
                            throw new IllegalStateException("Chưa đăng nhập");
                        }
                        JSONObject body = new JSONObject();
                        body.put("password", token);
                        ApiClient.postJson(apiClient, "/api/auth/delete-account", body, url, null, 8);
                        handler.post(new MainActivityAction(mainActivity, 3));
                        return;
                    }
                    Checks.throwUninitialized("api");
                    throw null;
                } catch (Exception e) {
                    handler.post(new ErrorTask(mainActivity, e, 5));
                    return;
                }
            // Approves a TV sign-in through approveTvAuth(url, token). It reads pair_code, trimmed
            // and upper-cased, and device_name, which defaults to "Smart TV", and hands both to
            // PairLoginTask. A response without pair_code gives an empty code rather than an
            // error.
            case 2:
                MainActivity mainActivity2 = this.activity;
                String token2 = this.token;
                int style2 = MainActivity.DEFAULT_STYLE;
                try {
                    ApiClient apiClient2 = mainActivity2.api;
                    if (apiClient2 != null) {
                        JSONObject approveTvAuth = apiClient2.approveTvAuth(url, token2);
                        String optString = approveTvAuth.optString("pair_code", "");
                        Checks.checkNotNullExpressionValue("optString(...)", optString);
                        // For example, a pair_code of " ab12 " becomes "AB12".
                        String upperCase = StringsKt.trim(optString).toString().toUpperCase(Locale.ROOT);
                        Checks.checkNotNullExpressionValue("toUpperCase(...)", upperCase);
                        mainActivity2.mainHandler.post(new PairLoginTask(mainActivity2, token2, upperCase, approveTvAuth.optString("device_name", "Smart TV"), 1));
                        return;
                    }
                    Checks.throwUninitialized("api");
                    throw null;
                } catch (Exception e) {
                    mainActivity2.mainHandler.post(new ErrorTask(mainActivity2, e, 7));
                    return;
                }
            // VIP-code login: the returned profile is saved as the user and its vipCode is stored
            // before AuthResultTask runs. The UI task therefore always sees the new preferences.
            // Failures post ErrorTask mode 0.
            case 3:
                Handler handler3 = mainActivity.mainHandler;
                int style3 = MainActivity.DEFAULT_STYLE;
                try {
                    ApiClient apiClient3 = mainActivity.api;
                    if (apiClient3 != null) {
                        UserProfile loginWithVipCode = apiClient3.loginWithVipCode(url, token);
                        PrefsStore prefsStore2 = mainActivity.prefs;
                        if (prefsStore2 != null) {
                            prefsStore2.saveUser(loginWithVipCode);
                            PrefsStore prefsStore3 = mainActivity.prefs;
                            if (prefsStore3 != null) {
                                prefsStore3.saveVipCode(loginWithVipCode.vipCode);
                                handler3.post(new AuthResultTask(mainActivity, loginWithVipCode, 0));
                                return;
                            } else {
                                Checks.throwUninitialized("prefs");
                                throw null;
                            }
                        } else {
                            Checks.throwUninitialized("prefs");
                            throw null;
                        }
                    } else {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                } catch (Exception e) {
                    handler3.post(new ErrorTask(mainActivity, e, 0));
                    return;
                }
            // Unlike action 2, a failed approval is not reported as an error. The ObjectRef is
            // left null and the same follow-up task is posted either way, so that task must handle
            // a null result.
            case 4:
                int style4 = MainActivity.DEFAULT_STYLE;
                ObjectRef objectRef = new ObjectRef();
                try {
                    ApiClient apiClient4 = mainActivity.api;
                    if (apiClient4 != null) {
                        objectRef.element = apiClient4.approveTvAuth(url, token);
                    } else {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                } catch (Exception ignored) {
                    objectRef.element = null;
                }
                mainActivity.mainHandler.post(new MainResultTask(mainActivity, objectRef, token, 6));
                return;
            // Sends an OTP request and passes the API result to ActivityTask mode 1. Failures post
            // ErrorTask mode 3.
            case 5:
                Handler handler4 = mainActivity.mainHandler;
                int style5 = MainActivity.DEFAULT_STYLE;
                try {
                    ApiClient apiClient5 = mainActivity.api;
                    if (apiClient5 != null) {
                        handler4.post(new ActivityTask(mainActivity, apiClient5.sendOtp(url, token), 1));
                        return;
                    } else {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                } catch (Exception e) {
                    handler4.post(new ErrorTask(mainActivity, e, 3));
                    return;
                }
            // Stream report: url is the stream and token is its Referer. The button is relabelled
            // only when url differs from browserPendingTitle, so repeated requests for the same
            // stream do nothing. browserNotice is replaced only when the Referer starts with
            // "http".
            default:
                if (!Checks.areEqual(mainActivity.browserPendingTitle, url)) {
                    mainActivity.browserPendingTitle = url;
                    if (StringsKt.startsWith(token, "http", false)) {
                        mainActivity.browserNotice = token;
                    }
                    mainActivity.btnBrPlayNative.setText("Đã bắt được luồng · Phát Native");
                    return;
                }
                return;
        }
    }

    // Ném lại ngoại lệ checked mà không bọc.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic type erasure means the cast is never checked, so the original exception is
        // thrown as is. The RuntimeException return type only lets callers write "throw
        // rethrow(e)"; the method never returns.
        throw (T) thrown;
    }
}
