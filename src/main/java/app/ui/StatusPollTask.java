/*
 * Checks one VIP payment order on a worker, using the shared refs owned by the payment dialog, and
 * posts the outcome to the main handler. When the order is paid and has a license key, the key is
 * saved as the VIP code. If a code was stored before, the task also attempts a login and saves the
 * user. VipActivationTask then gets the profile (possibly null) and the status. Any other outcome,
 * including an exception, posts the not-yet-paid task instead. The dialog presumably reposts this
 * task until it is paid.
 */
package app.ui;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.remote.ApiClient;
import kotlin.jvm.internal.Ref.BooleanRef;
import runtime.Checks;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

public final class StatusPollTask implements Runnable {

    /**
     * Its value is passed as the second string argument to checkOrder. requestRef supplies
     * the first.
     */
    public final ObjectRef resultRef;
    public final Dialog dialog;
    public final MainActivity activity;
    public final ObjectRef requestRef;
    public final TextView statusText;
    public final AppCompatButton confirmButton;
    /**
     * These shared refs come from the dialog and are only passed on to the follow-up tasks, never
     * read here.
     */
    public final BooleanRef flagRef;
    public final ObjectRef dataRef;

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        ObjectRef objectRef = this.requestRef;
        ObjectRef objectRef2 = this.resultRef;
        TextView textView = this.statusText;
        AppCompatButton appCompatButton = this.confirmButton;
        BooleanRef booleanRef = this.flagRef;
        ObjectRef objectRef3 = this.dataRef;
        try {
            ApiClient apiClient = mainActivity.api;
            if (apiClient != null) {
                VipOrderStatus status = apiClient.checkOrder((String) objectRef.element, (String) objectRef2.element);
                String licenseKey = status.licenseKey;
                // Both conditions are needed: a paid order with an empty license key is treated
                // like an unpaid one and falls through to the retry task.
                if (status.paid && licenseKey.length() > 0) {
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore != null) {
                        // The login below binds the key to the signed-in account's token.
                        String token = prefsStore.getToken();
                        PrefsStore prefsStore2 = mainActivity.prefs;
                        if (prefsStore2 != null) {
                            prefsStore2.saveVipCode(licenseKey);
                            ObjectRef profileRef = new ObjectRef();
                            // The login only runs when signed in. Without a token,
                            // VipActivationTask gets a null profile but the key is still saved.
                            if (token.length() > 0) {
                                try {
                                    ApiClient apiClient2 = mainActivity.api;
                                    if (apiClient2 != null) {
                                        UserProfile loginWithVipCode = apiClient2.loginWithVipCode(token, licenseKey);
                                        profileRef.element = loginWithVipCode;
                                        PrefsStore prefsStore3 = mainActivity.prefs;
                                        if (prefsStore3 != null) {
                                            prefsStore3.saveUser(loginWithVipCode);
                                        } else {
                                            Checks.throwUninitialized("prefs");
                                            throw null;
                                        }
                                    } else {
                                        Checks.throwUninitialized("api");
                                        throw null;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            mainActivity.mainHandler.post(new VipActivationTask(profileRef, mainActivity, status, textView, appCompatButton, booleanRef, objectRef3));
                            return;
                        } else {
                            Checks.throwUninitialized("prefs");
                            throw null;
                        }
                    } else {
                        Checks.throwUninitialized("prefs");
                        throw null;
                    }
                }
            } else {
                Checks.throwUninitialized("api");
                throw null;
            }
        } catch (Exception ignored) {
        }
        // Chưa thanh toán hoặc lỗi khi kiểm tra
        mainActivity.mainHandler.post(new OrderRetryTask(booleanRef, this.dialog, objectRef3, mainActivity, 3));
    }

    public StatusPollTask(Dialog dialog, TextView textView, AppCompatButton appCompatButton, BooleanRef booleanRef, ObjectRef objectRef, ObjectRef objectRef2, ObjectRef objectRef3, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.requestRef = objectRef;
        this.resultRef = objectRef2;
        this.statusText = textView;
        this.confirmButton = appCompatButton;
        this.flagRef = booleanRef;
        this.dataRef = objectRef3;
        this.dialog = dialog;
    }
}
