/*
 * Runnable that applies a fetched AppVersionInfo to MainActivity on the main thread. It stores the
 * info, re-enables the check button and then either advertises the update or hides the header
 * notice. forced decides whether an available update is downloaded at once and whether an
 * up-to-date result is announced.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import runtime.Checks;
import site.sysavex.browser.MainActivity;

public final class UpdateCheckTask implements Runnable {
    public final MainActivity activity;
    public final AppVersionInfo updateInfo;
    public final boolean forced;

    public UpdateCheckTask(MainActivity activity, AppVersionInfo updateInfo, boolean forced) {
        this.activity = activity;
        this.updateInfo = updateInfo;
        this.forced = forced;
    }

    @Override
    public final void run() {
        AppVersionInfo info = this.updateInfo;
        MainActivity mainActivity = this.activity;
        mainActivity.updateInfo = info;
        TextView textView = mainActivity.btnMobCheckUpdate;
        if (textView == null) {
            Checks.throwUninitialized("btnMobCheckUpdate");
            throw null;
        }
        textView.setEnabled(true);
        int i = info.versionCode;
        boolean forced = this.forced;
        // Only a versionCode above 6 with apkAvailable true counts. 7 with an APK shows the header
        // notice and relabels the button with versionName, while 6, or 7 without an APK, takes the
        // hide branch.
        if (i > 6 && info.apkAvailable) {
            View headerUpdateText = mainActivity.tvHdrUpdate;
            if (headerUpdateText == null) {
                Checks.throwUninitialized("tvHdrUpdate");
                throw null;
            }
            headerUpdateText.setVisibility(0);
            TextView checkUpdateButton = mainActivity.btnMobCheckUpdate;
            if (checkUpdateButton == null) {
                Checks.throwUninitialized("btnMobCheckUpdate");
                throw null;
            }
            checkUpdateButton.setText("Cài bản v".concat(info.versionName));
            // With forced false, the button label alone offers the update.
            if (forced) {
                mainActivity.downloadUpdate(info);
                return;
            }
            return;
        }

        View headerUpdateText = mainActivity.tvHdrUpdate;
        if (headerUpdateText == null) {
            Checks.throwUninitialized("tvHdrUpdate");
            throw null;
        }
        headerUpdateText.setVisibility(8);
        // With forced false, an up-to-date result stays silent.
        if (forced) {
            Toast.makeText(mainActivity, "Bạn đang dùng bản mới nhất v2.2.2", 0).show();
        }
    }
}
