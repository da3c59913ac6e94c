/*
 * Runnable that performs one of several small follow-up actions on MainActivity, chosen by the
 * mode given at construction. Modes 0 and 2 refresh the home screen, and mode 0 reloads state
 * first. Mode 1 forgets the remembered pairing code. Modes 3 and 4 clear the stored preferences
 * and the account profile and then update the sign-in UI. Any other value re-enables the
 * update-check button.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import storage.PrefsStore;
import site.sysavex.browser.MainActivity;

public final class MainActivityAction implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_STAGE;
                // State is reloaded before refreshHome so the home screen is rebuilt from fresh
                // data.
                mainActivity.reloadState();
                mainActivity.refreshHome();
                break;
            case 1:
                // Emptying lastPairCode lets the same code be accepted again, because the
                // tv_auth_request handler in MainActivityCallback skips any code equal to it.
                mainActivity.lastPairCode = "";
                break;
            case 2:
                int stage = MainActivity.DEFAULT_STAGE;
                mainActivity.refreshHome();
                break;
            case 3:
                PrefsStore prefsStore = mainActivity.prefs;
                if (prefsStore != null) {
                    // Mode 3 also refreshes the home screen and shows a long toast confirming
                    // permanent deletion. Mode 4 clears the same data silently and leaves the home
                    // screen as it is.
                    prefsStore.clear();
                    mainActivity.accountProfile = null;
                    mainActivity.updateAuthUi();
                    mainActivity.refreshHome();
                    Toast.makeText(mainActivity, "Đã xóa tài khoản vĩnh viễn.", 1).show();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            case 4:
                PrefsStore storedPrefs = mainActivity.prefs;
                if (storedPrefs != null) {
                    storedPrefs.clear();
                    mainActivity.accountProfile = null;
                    mainActivity.updateAuthUi();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            default:
                // Covers every mode value not listed above, negative ones included.
                View view = mainActivity.btnMobCheckUpdate;
                if (view != null) {
                    view.setEnabled(true);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnMobCheckUpdate");
                    throw null;
                }
        }
    }
}
