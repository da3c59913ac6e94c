package app.ui;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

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
                mainActivity.mainHandler.post(new MainStatusTask(i, 2, mainActivity));
                return p2.d.c;
            }
            case 1: {
                JSONObject msg = (JSONObject) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("msg", msg);
                String type = msg.optString("type");
                if (b3.d.a(type, "tv_auth_done")) {
                    String displayName = msg.optString("display_name", msg.optString("username", "TV"));
                    mainActivity.wsConnectPending = false;
                    TextView textView = mainActivity.tvMobPairStatus;
                    if (textView == null) {
                        b3.d.h("tvMobPairStatus");
                        throw null;
                    }
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        b3.d.h("prefs");
                        throw null;
                    }
                    textView.setText("✓ Đã kết nối & tự đăng nhập TV (" + displayName + " · " + prefsStore.getUsername() + ")");
                    TextView pairStatusView = mainActivity.tvMobPairStatus;
                    if (pairStatusView == null) {
                        b3.d.h("tvMobPairStatus");
                        throw null;
                    }
                    pairStatusView.setTextColor(Color.parseColor("#4ADE80"));
                    Toast.makeText(mainActivity, "TV đã tự động đăng nhập tài khoản " + displayName + "!", 1).show();
                } else if (b3.d.a(type, "tv_auth_request")) {
                    String code = h3.e_2.O0(msg.optString("auth_code", "")).toString().toUpperCase(Locale.ROOT);
                    b3.d.d("toUpperCase(...)", code);
                    String deviceName = msg.optString("device_name", "Smart TV");
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        b3.d.h("prefs");
                        throw null;
                    }
                    String userAuthToken = prefsStore.getToken();
                    if (userAuthToken.length() > 0 && code.length() >= 4 && !code.equals(mainActivity.lastPairCode)) {
                        mainActivity.lastPairCode = code;
                        mainActivity.executor.execute(new PairLoginTask(mainActivity, userAuthToken, code, deviceName, 0));
                    }
                }
                return p2.d.c;
            }
            case 2: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.playEntry(item, false);
                return p2.d.c;
            }
            case 3: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.playEntry(item, true);
                return p2.d.c;
            }
            case 4: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.addToLibrary(item);
                return p2.d.c;
            }
            case 5: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.removeFromLibrary(item);
                return p2.d.c;
            }
            case 6: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.playEntry(item, false);
                return p2.d.c;
            }
            case 7: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.playEntry(item, true);
                return p2.d.c;
            }
            case 8: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.addToLibrary(item);
                return p2.d.c;
            }
            default: {
                HistoryItem item = (HistoryItem) obj;
                int stage = MainActivity.DEFAULT_STAGE;
                b3.d.e("it", item);
                mainActivity.removeFromLibrary(item);
                return p2.d.c;
            }
        }
    }
}
