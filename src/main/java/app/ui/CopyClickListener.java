/*
 * Copies one field of a VIP order to the clipboard through the activity when its button is
 * clicked.
 */
package app.ui;

import android.view.View;

import site.sysavex.browser.MainActivity;

public final class CopyClickListener implements View.OnClickListener {
    public final int code;     // 0 = account number, otherwise transfer memo
    public final MainActivity activity;
    public final VipOrderResult order;

    public CopyClickListener(MainActivity mainActivity, VipOrderResult vipOrderResult, int i) {
        this.code = i;
        this.activity = mainActivity;
        this.order = vipOrderResult;
    }

    @Override
    public final void onClick(View view) {
        int i = this.code;
        int stage = MainActivity.DEFAULT_STAGE;
        // Any non-zero code copies the transfer memo under the label "Nội dung CK"; only 0 copies
        // the account number.
        if (i != 0) {
            this.activity.copyToClipboard("Nội dung CK", this.order.transferMemo);
        } else {
            this.activity.copyToClipboard("Số TK", this.order.accountNo);
        }
    }
}
