/*
 * Runs either an account sign-in step or the display of a paid VIP order, chosen by the
 * constructor. The seven-argument string constructor sets mode 0. Mode 0 calls register,
 * resetPassword or login according to activity.authMode. It then stores the token and profile in
 * prefs and posts AuthResultTask or ErrorTask to the main handler. The other constructor sets mode
 * 1, which updates the payment dialog in place. It cancels the pending dismiss, shows the profile
 * or the VIP code, restyles the status view and turns the button into a copy action.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.remote.ApiClient;
import site.sysavex.browser.MainActivity;
import storage.PrefsStore;

public final class VipActivationTask implements Runnable {
    public final int mode;
    /**
     * The generic fields change meaning by mode. In mode 0 subject through reference are the six
     * strings in constructor order. In mode 1 they hold the profile holder, order status, status
     * TextView, button, flag and poll holder, and run casts them accordingly.
     */
    public final Serializable subject;
    public final MainActivity activity;
    public final Object credential;
    public final Object detail;
    public final Object extra;
    public final Serializable option;
    public final Serializable reference;

    public VipActivationTask(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5, String str6) {
        this.mode = 0;
        this.activity = mainActivity;
        this.subject = str;
        this.credential = str2;
        this.detail = str3;
        this.extra = str4;
        this.option = str5;
        this.reference = str6;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.detail;
        Object obj2 = this.credential;
        Serializable obj3 = this.subject;
        Object obj5 = this.extra;
        MainActivity mainActivity = this.activity;
        Serializable serializable = this.option;
        Serializable serializable2 = this.reference;
        // mode 0 signs in, registers or resets the password; mode 1 shows a paid VIP order
        switch (this.mode) {
            case 0:
                kotlin.Pair authResultLogin;
                Handler handler = mainActivity.mainHandler;
                int i = MainActivity.DEFAULT_STAGE;
                try {
                    int i2 = mainActivity.authMode;
                    // authMode 1 registers, 2 resets the password, and any other value logs in;
                    // each call sends Build.MODEL, or "Android Phone" when it is null.
                    if (i2 == 1) {
                        ApiClient api = mainActivity.api;
                        if (api == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("api");
                            throw null;
                        }
                        String strO = Build.MODEL;
                        // register takes subject, credential, detail, extra, the device model,
                        // option and reference; resetPassword takes subject, option, credential
                        // and the model, while login takes only subject, credential and the model.
                        authResultLogin = api.register((String) obj3, (String) obj2, (String) obj, (String) obj5, strO == null ? "Android Phone" : strO, (String) serializable, (String) serializable2);
                    } else if (i2 == 2) {
                        ApiClient api2 = mainActivity.api;
                        if (api2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("api");
                            throw null;
                        }
                        String strO2 = Build.MODEL;
                        authResultLogin = api2.resetPassword((String) obj3, (String) serializable, (String) obj2, strO2 != null ? strO2 : "Android Phone");
                    } else {
                        ApiClient api3 = mainActivity.api;
                        if (api3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("api");
                            throw null;
                        }
                        String strO3 = Build.MODEL;
                        authResultLogin = api3.login((String) obj3, (String) obj2, strO3 != null ? strO3 : "Android Phone");
                    }
                    String str = (String) authResultLogin.getFirst();
                    // The returned string is used as the token: it and the returned profile go
                    // through resolveAccount, and the resolved profile is what gets stored and
                    // posted.
                    UserProfile userProfileResolveAccount = mainActivity.resolveAccount(str, (UserProfile) authResultLogin.getSecond());
                    PrefsStore prefsStore = mainActivity.prefs;
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    Intrinsics.checkNotNullParameter(userProfileResolveAccount, "profile");
                    String vipCode = userProfileResolveAccount.vipCode;
                    ((SharedPreferences) prefsStore.preferences).edit().putString("active_token", str).putString("active_user_json", userProfileResolveAccount.toJson().toString()).apply();
                    // The VIP code is saved only when non-empty, so a login without one leaves any
                    // earlier stored code in place.
                    if (vipCode.length() > 0) {
                        PrefsStore prefsStore2 = mainActivity.prefs;
                        if (prefsStore2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        prefsStore2.saveVipCode(vipCode);
                    }
                    handler.post(new AuthResultTask(mainActivity, userProfileResolveAccount, 1));
                    return;
                } catch (Exception e) {
                    handler.post(new ErrorTask(mainActivity, e, 4));
                    return;
                }
            default:
                // The pending dismiss is cancelled first, using the flag, the poll holder and the
                // activity, before the dialog is updated.
                MainActivity.cancelPendingDismiss((Ref.BooleanRef) serializable, (Ref.ObjectRef) serializable2, mainActivity);
                Object obj4 = ((Ref.ObjectRef) obj3).element;
                VipOrderStatus vipOrderStatus = (VipOrderStatus) obj2;
                String purchaseCode = vipOrderStatus.licenseKey;
                // When the profile holder is filled, that profile becomes the account and the auth
                // UI is refreshed. Otherwise the license key is only written into etMobVipBind.
                if (obj4 != null) {
                    mainActivity.accountProfile = (UserProfile) obj4;
                    mainActivity.updateAuthUi();
                } else {
                    TextView etMobVipBind = mainActivity.etMobVipBind;
                    if (etMobVipBind == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobVipBind");
                        throw null;
                    }
                    etMobVipBind.setText(purchaseCode);
                }
                TextView statusView = (TextView) obj;
                statusView.setText("Thanh toán thành công!\nMã VIP của bạn: ".concat(purchaseCode));
                statusView.setTextColor(Color.parseColor("#4ADE80"));
                statusView.setBackground(MainActivity.makePillDrawable(mainActivity, "#052E16", "#22C55E", 10));
                AppCompatButton button = (AppCompatButton) obj5;
                button.setText("Copy Mã VIP");
                // The button keeps its place in the dialog but now runs DialogClickListener in
                // mode 0 with the order status, replacing its previous click action.
                button.setOnClickListener(new DialogClickListener(mainActivity, 0, vipOrderStatus));
                Toast.makeText(mainActivity, "Đã kích hoạt VIP ".concat(purchaseCode), 1).show();
                return;
        }
    }

    /**
     * The argument order differs from the field order: objectRef goes to subject, the order status
     * to credential, the TextView to detail, and the button to extra.
     */
    public VipActivationTask(Ref.ObjectRef objectRef, MainActivity mainActivity, VipOrderStatus vipOrderStatus, TextView textView, AppCompatButton appCompatButton, Ref.BooleanRef booleanRef, Ref.ObjectRef objectRef2) {
        this.mode = 1;
        this.subject = objectRef;
        this.activity = mainActivity;
        this.credential = vipOrderStatus;
        this.detail = textView;
        this.extra = appCompatButton;
        this.option = booleanRef;
        this.reference = objectRef2;
    }
}
