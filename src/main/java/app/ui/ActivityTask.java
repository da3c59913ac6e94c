/*
 * Runnable that performs one of five jobs against a MainActivity, picked by mode and fed a single
 * string value. Modes 0 and 2 and the default mode make ApiClient calls and hand any UI change
 * back through mainHandler, so they can run off the main thread. Modes 1 and 3 change views
 * directly and so must run on the main thread. Mode 0 loads history, 1 starts the send-OTP button
 * countdown, 2 reloads the profile from /api/auth/me, 3 shows a status message and any other mode
 * posts a logout call.
 */
package app.ui;

import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiClient;
import runtime.Checks;
import kotlin.jvm.internal.Ref.IntRef;
import app.parser.HistoryItemParser;
import app.parser.UserParser;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;
import tasks.CountdownTask;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String value;

    public ActivityTask(MainActivity activity, String value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        String str = this.value;
        MainActivity mainActivity = this.activity;
        // value is passed as the third argument of the ApiClient calls in modes 0, 2 and the
        // default, and is shown as text in modes 1 and 3.
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = mainActivity.api;
                    if (apiClient == null) {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                    // Only the items array of the response is read; when it is absent or not an
                    // array, the list becomes CollectionsKt.emptyList().
                    JSONArray optJSONArray = ApiClient.getJson(apiClient, "/api/history?filter=".concat(ApiClient.urlEncode("all")), str, null, 4).optJSONArray("items");
                    Iterable items;
                    if (optJSONArray == null) {
                        items = CollectionsKt.emptyList();
                    } else {
                        ArrayList parsedItems = new ArrayList();
                        int length = optJSONArray.length();
                        for (int i2 = 0; i2 < length; i2++) {
                            JSONObject jSONObjectOptJSONObject = optJSONArray.optJSONObject(i2);
                            // optJSONObject yields null for entries that are not objects, so those
                            // are skipped rather than parsed.
                            if (jSONObjectOptJSONObject != null) {
                                parsedItems.add(HistoryItemParser.parse(jSONObjectOptJSONObject));
                            }
                        }
                        items = parsedItems;
                    }
                    Object visibleItems;
                    // When catalogSource equals bookmarked, only entries whose isBookmarked is
                    // true stay visible. For 5 parsed items of which 2 are bookmarked, items keeps
                    // 5 and visibleItems gets 2. Any other source shows the full list.
                    if (Checks.areEqual(mainActivity.catalogSource, "bookmarked")) {
                        ArrayList bookmarked = new ArrayList();
                        for (Object obj : items) {
                            if (((HistoryItem) obj).isBookmarked) {
                                bookmarked.add(obj);
                            }
                        }
                        visibleItems = bookmarked;
                    } else {
                        visibleItems = items;
                    }
                    // Both the full and the visible list go to the main thread. If fetching or
                    // parsing throws, the catch drops the error and nothing is posted, so the
                    // screen keeps its previous list.
                    mainActivity.mainHandler.post(new MainResultTask(mainActivity, items, visibleItems, 8));
                } catch (Exception unused) {
                }
                break;
            case 1:
                Runnable runnable = mainActivity.countdown;
                Handler handler = mainActivity.mainHandler;
                // A countdown left from an earlier run is cancelled first, so two timers never
                // tick the same button.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                IntRef counter = new IntRef();
                // The countdown starts at 45 seconds, so the disabled button first reads 45s.
                counter.element = 45;
                TextView textView = mainActivity.btnMobSendOtp;
                if (textView == null) {
                    Checks.throwUninitialized("btnMobSendOtp");
                    throw null;
                }
                textView.setEnabled(false);
                TextView textView2 = mainActivity.btnMobSendOtp;
                if (textView2 == null) {
                    Checks.throwUninitialized("btnMobSendOtp");
                    throw null;
                }
                textView2.setText(counter.element + "s");
                // The task is stored in countdown so the next run can cancel it, and its first
                // tick comes one second later.
                CountdownTask countdownTask = new CountdownTask(counter, 7, mainActivity);
                mainActivity.countdown = countdownTask;
                handler.postDelayed(countdownTask, 1000L);
                TextView textView3 = mainActivity.tvMobAuthErr;
                if (textView3 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                // Green marks the value as a success notice; ErrorTask modes 3 and 4 reuse this
                // same view in red for failures.
                textView3.setTextColor(Color.parseColor("#4ADE80"));
                TextView textView4 = mainActivity.tvMobAuthErr;
                if (textView4 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                textView4.setText(str);
                TextView textView5 = mainActivity.tvMobAuthErr;
                if (textView5 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                textView5.setVisibility(0);
                break;
            case 2:
                int i3 = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient2 = mainActivity.api;
                    if (apiClient2 == null) {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                    JSONObject jSONObjectJson$default = ApiClient.getJson(apiClient2, "/api/auth/me", str, null, 4);
                    // getJSONObject throws if user is missing, which lands in the catch below like
                    // any other failure.
                    JSONObject jSONObjectOptJSONObject2 = jSONObjectJson$default.getJSONObject("user");
                    Checks.checkExpressionValue("getJSONObject(...)", jSONObjectOptJSONObject2);
                    UserProfile userProfileParse = UserParser.parse(jSONObjectOptJSONObject2);
                    UserProfile userProfileResolveAccount = mainActivity.resolveAccount(str, userProfileParse);
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                    prefsStore.saveUser(userProfileResolveAccount);
                    // A non-empty vipCode from the resolved profile is also saved as the VIP code;
                    // an empty one leaves the stored code as it was.
                    if (userProfileResolveAccount.vipCode.length() > 0) {
                        PrefsStore prefsStore2 = mainActivity.prefs;
                        if (prefsStore2 == null) {
                            Checks.throwUninitialized("prefs");
                            throw null;
                        }
                        prefsStore2.saveVipCode(userProfileResolveAccount.vipCode);
                    }
                    // AuthResultTask mode 2 falls to its default branch, which stores the profile,
                    // updates the auth UI and refreshes home.
                    mainActivity.mainHandler.post(new AuthResultTask(mainActivity, userProfileResolveAccount, 2));
                } catch (Exception e4) {
                    String message = e4.getMessage();
                    // Only a failure whose message contains 401 posts MainActivityAction mode 4.
                    // Every other error, and a null message, is ignored.
                    if (message != null && StringsKt.contains(message, "401", false)) {
                        mainActivity.mainHandler.post(new MainActivityAction(mainActivity, 4));
                    }
                }
                break;
            case 3:
                TextView textView6 = mainActivity.tvHomeStatus;
                if (textView6 == null) {
                    Checks.throwUninitialized("tvHomeStatus");
                    throw null;
                }
                textView6.setText(str);
                Toast.makeText(mainActivity, str, 1).show();
                break;
            default:
                ApiClient apiClient3 = mainActivity.api;
                if (apiClient3 == null) {
                    Checks.throwUninitialized("api");
                    throw null;
                }
                String str2 = str;
                // An empty value skips the logout request entirely, and a failing request is
                // swallowed, so this branch never reports an error.
                if (str2.length() != 0) {
                    try {
                        ApiClient.postJson(apiClient3, "/api/auth/logout", new JSONObject(), str2, null, 8);
                    } catch (Exception unused2) {
                    }
                }
                break;
        }
    }
}
