/*
 * Single-argument Kotlin callback whose purpose is fixed by the mode given at construction; the
 * argument is cast to match that mode. Mode 0 takes an integer and posts a MainStatusTask to the
 * activity's main handler. Mode 1 handles a JSON message whose type is tv_auth_done or
 * tv_auth_request and ignores any other type. The remaining modes take a HistoryItem and play it
 * (with the flag false or true), add it to the library or remove it. Every branch returns Unit,
 * and an argument of the wrong type fails with a ClassCastException.
 */
package app.ui;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

import storage.PrefsStore;
import app.task.MainStatusTask;
import site.sysavex.browser.MainActivity;

public final class MainActivityCallback implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int i = ((Integer) obj).intValue();
                // Posting through mainHandler makes the status update run on that handler's
                // thread, whatever thread invoked the callback.
                mainActivity.mainHandler.post(new MainStatusTask(i, 2, mainActivity));
                return Unit.INSTANCE;
            }
            case 1: {
                JSONObject msg = (JSONObject) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(msg, "msg");
                String type = msg.optString("type");
                // On tv_auth_done, the pending-connect flag is cleared and the pair status line
                // turns green. It shows the TV's display name next to the stored username, and a
                // long toast repeats the name.
                if (Intrinsics.areEqual(type, "tv_auth_done")) {
                    // optString returns its default when the key is absent, so the name falls back
                    // to the username field and then to "TV".
                    String displayName = msg.optString("display_name", msg.optString("username", "TV"));
                    mainActivity.wsConnectPending = false;
                    TextView textView = mainActivity.tvMobPairStatus;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvMobPairStatus");
                        throw null;
                    }
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    textView.setText("✓ Đã kết nối & tự đăng nhập TV (" + displayName + " · " + prefsStore.getUsername() + ")");
                    TextView pairStatusView = mainActivity.tvMobPairStatus;
                    if (pairStatusView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvMobPairStatus");
                        throw null;
                    }
                    pairStatusView.setTextColor(Color.parseColor("#4ADE80"));
                    Toast.makeText(mainActivity, "TV đã tự động đăng nhập tài khoản " + displayName + "!", 1).show();
                } else if (Intrinsics.areEqual(type, "tv_auth_request")) {
                    // The code is trimmed and upper-cased with Locale.ROOT, so matching does not
                    // depend on the device locale. For example, " ab12 " becomes "AB12".
                    String code = StringsKt.trim(msg.optString("auth_code", "")).toString().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(code, "toUpperCase(...)");
                    String deviceName = msg.optString("device_name", "Smart TV");
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String userAuthToken = prefsStore.getToken();
                    // Login starts only when a token is stored, the code has at least 4
                    // characters, and the code differs from the last one handled. lastPairCode is
                    // set before the executor runs, so a repeated request with the same code does
                    // not start a second PairLoginTask, even while the first is still running.
                    if (userAuthToken.length() > 0 && code.length() >= 4 && !code.equals(mainActivity.lastPairCode)) {
                        mainActivity.lastPairCode = code;
                        mainActivity.executor.execute(new PairLoginTask(mainActivity, userAuthToken, code, deviceName, 0));
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // Modes 2 to 5 and, in the same order, modes 6 to 8 plus the default act on a
                // HistoryItem. The null check reports the parameter as "it".
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.playEntry(item, false);
                return Unit.INSTANCE;
            }
            case 3: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.playEntry(item, true);
                return Unit.INSTANCE;
            }
            case 4: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.addToLibrary(item);
                return Unit.INSTANCE;
            }
            case 5: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.removeFromLibrary(item);
                return Unit.INSTANCE;
            }
            case 6: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.playEntry(item, false);
                return Unit.INSTANCE;
            }
            case 7: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.playEntry(item, true);
                return Unit.INSTANCE;
            }
            case 8: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.addToLibrary(item);
                return Unit.INSTANCE;
            }
            default: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                Intrinsics.checkNotNullParameter(item, "it");
                mainActivity.removeFromLibrary(item);
                return Unit.INSTANCE;
            }
        }
    }
}
