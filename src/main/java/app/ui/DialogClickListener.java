/*
 * Click handler whose meaning depends on mode. Mode 0 copies a paid order's license key to the
 * clipboard through MainActivity. Any other mode dismisses a dialog and reopens the player's page
 * in the in-app browser. target and argument are untyped, so each mode casts them to the types it
 * expects, and a mismatched pair fails with ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import kotlin.text.StringsKt;
import site.sysavex.browser.MainActivity;
import site.sysavex.browser.MobilePlayerActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object argument;

    public DialogClickListener(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                // In mode 0, argument must be a VipOrderStatus and target a MainActivity.
                String licenseKey = ((VipOrderStatus) argument).licenseKey;
                int i = MainActivity.DEFAULT_STYLE;
                ((MainActivity) target).copyToClipboard("Mã VIP", licenseKey);
                return;
            default:
                int i2 = MobilePlayerActivity.DEFAULT_POS;
                ((AlertDialog) target).dismiss();
                MobilePlayerActivity activity = (MobilePlayerActivity) argument;
                String pageUrl = activity.pageUrl;
                // An empty pageUrl falls back to the stream URL.
                if (pageUrl.length() == 0) {
                    pageUrl = activity.videoUrl;
                }
                // Only a URL starting with "http" is sent on. MainActivity receives it as
                // open_browser_url, and the player finishes so going back does not return to it.
                if (StringsKt.startsWith(pageUrl, "http", false)) {
                    Intent intent = new Intent(activity, (Class<?>) MainActivity.class);
                    intent.addFlags(603979776);
                    intent.putExtra("open_browser_url", pageUrl);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }
                return;
        }
    }
}
