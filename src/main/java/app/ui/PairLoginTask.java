/*
 * Handles TV pairing login in one of two modes chosen by the last constructor argument. Mode 0
 * calls approveTvAuth with the login and pair codes, then posts MainActionTask with the account
 * name and pair code on success, or MainActivityAction on any failure. Any other mode applies a
 * finished login on the activity. It records the code, clears the pending pair code, saves and
 * shows a long enough pair code and connects the WebSocket, then shows a toast.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import app.remote.ApiClient;
import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

public final class PairLoginTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String loginCode;
    public final String pairCode;
    public final String accountName;

    public PairLoginTask(MainActivity mainActivity, String str, String str2, String str3, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.loginCode = str;
        this.pairCode = str2;
        this.accountName = str3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        String str = this.accountName;
        String str2 = this.pairCode;
        String str3 = this.loginCode;
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient api = mainActivity.api;
                    if (api == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    api.approveTvAuth(str3, str2);
                    mainActivity.mainHandler.post(new MainActionTask(mainActivity, str, str2, 0));
                } catch (Exception e) {
                    // Any failure, including a null api, is reported only through MainActivityAction
                    // with the value 1; the exception itself is not passed on.
                    mainActivity.mainHandler.post(new MainActivityAction(mainActivity, 1));
                }
                return;
            default:
                // lastPairCode takes the loginCode field, which is also the code named in the
                // toast.
                mainActivity.lastPairCode = str3;
                mainActivity.pendingPairCode = "";
                // Pair codes shorter than 4 characters, for example "123", are not saved, shown or
                // used to connect; only the toast appears.
                if (str2.length() >= 4) {
                    PrefsStore prefs = mainActivity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The code is saved to prefs before the WebSocket connects, so it is stored
                    // even if connecting fails.
                    prefs.setTvCode(str2);
                    TextView etMobPairCode = mainActivity.etMobPairCode;
                    if (etMobPairCode == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobPairCode");
                        throw null;
                    }
                    etMobPairCode.setText(str2);
                    mainActivity.connectWebSocket(str2, false);
                }
                Toast.makeText(mainActivity, "Đã đăng nhập " + str + " thành công bằng mã " + str3, 1).show();
                return;
        }
    }
}
