/*
 * Creates a VIP payment order and then builds the VietQR transfer panel inside a dialog, as one
 * Runnable with two modes chosen by the constructor. Mode 0 is meant to run off the UI thread: it
 * calls the API, then posts a mode-1 instance carrying the order result to the activity's handler.
 * Mode 1 rebuilds contentLayout, stores the order's identifiers in the shared refs and schedules a
 * PaymentPoller. The same ObjectRef and BooleanRef instances pass through both modes and on to the
 * poller and the back button, so every stage reads and writes one shared order state.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.remote.ApiClient;
import kotlin.jvm.internal.Ref.BooleanRef;
import runtime.Checks;
import kotlin.jvm.internal.Ref.ObjectRef;

import site.sysavex.browser.MainActivity;

// Runs in two modes: 0 creates the order in the background, 1 shows the VietQR panel on the UI thread.
public final class QrPaymentLoader implements Runnable {
    public final MainActivity activity;
    public final VipPlanItem order;
    /**
     * Holds the SKU String in mode 0 and the VipOrderResult in mode 1; run casts it according to
     * state, so pairing a constructor with the other mode would fail the cast.
     */
    public final Object data;
    public final AppCompatButton button;
    public final LinearLayout loadingView;
    public final LinearLayout contentLayout;
    /**
     * Shared with PaymentPoller; mode 1 stores the new order's orderCode here.
     */
    public final ObjectRef holderState;
    /**
     * Receives the new order's orderToken in mode 1.
     */
    public final ObjectRef bankState;
    /**
     * Set true in mode 1 once the panel is built; PaymentPoller starts a status check only while
     * it is true.
     */
    public final BooleanRef orderState;
    /**
     * Holds the PaymentPoller scheduled by mode 1, so later code holding the same ref can reach
     * it.
     */
    public final ObjectRef pollState;
    public final int state;     // 0 = fetch, 1 = build QR
    public final Dialog dialog;

    // Mode 0: create the order; a failure is posted back to the UI thread.
    public QrPaymentLoader(Dialog dialog, LinearLayout loadingView, LinearLayout contentLayout,
            AppCompatButton button, BooleanRef orderState, ObjectRef holderState, ObjectRef bankState,
            ObjectRef pollState, String sku, MainActivity activity, VipPlanItem detail) {
        state = 0;
        this.activity = activity;
        this.order = detail;
        this.data = sku;
        this.button = button;
        this.loadingView = loadingView;
        this.contentLayout = contentLayout;
        this.holderState = holderState;
        this.bankState = bankState;
        this.orderState = orderState;
        this.pollState = pollState;
        this.dialog = dialog;
    }

    // Mode 1: order created — rebuild the QR panel.
    public QrPaymentLoader(AppCompatButton button, VipPlanItem detail, VipOrderResult order,
            LinearLayout loadingView, LinearLayout contentLayout, MainActivity activity,
            ObjectRef holderState, ObjectRef bankState, BooleanRef orderState,
            ObjectRef pollState, Dialog dialog) {
        state = 1;
        this.button = button;
        this.order = detail;
        this.data = order;
        this.loadingView = loadingView;
        this.contentLayout = contentLayout;
        this.activity = activity;
        this.holderState = holderState;
        this.bankState = bankState;
        this.orderState = orderState;
        this.pollState = pollState;
        this.dialog = dialog;
    }

    @Override public final void run() {
        switch (state) {
            case 0: {
                Object obj = data;  // String argument in this mode
                MainActivity mainActivity = activity;
                VipPlanItem paymentRequest = order;
                int stage = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = mainActivity.api;
                    // Control never continues past this block with a null client: if Checks
                    // returns normally, throw null raises a NullPointerException.
                    if (apiClient == null) {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                    // Any exception from the order call skips the success post below and goes to
                    // the catch, so a failed order never shows the QR panel.
                    VipOrderResult createOrder = apiClient.createOrder(paymentRequest.id, (String) obj);
                    // Views may only be touched on the main thread, so the result is handed over
                    // by posting a mode-1 instance with the same views and shared refs.
                    mainActivity.mainHandler.post(new QrPaymentLoader(button, paymentRequest, createOrder, loadingView, contentLayout, mainActivity, holderState, bankState, orderState, pollState, dialog));
                } catch (Exception exception) {
                    mainActivity.mainHandler.post(new OrderRetryTask(button, paymentRequest, mainActivity, exception, 2));
                }
                return;
            }
            default: {
                Object obj2 = data;
                MainActivity mainActivity = activity;
                VipPlanItem paymentRequest = order;
                int stage = MainActivity.DEFAULT_STAGE;
                // Restores the create button: enabled again and labelled with the request's amount
                // as formatted by formatVnd.
                button.setEnabled(true);
                AppCompatButton appCompatButton = button;
                String format = MainActivity.formatVnd(paymentRequest.priceVnd);
                appCompatButton.setText("Tạo mã VietQR " + format);
                // 8 and 0 are View.GONE and View.VISIBLE, so the loading view leaves the layout
                // and the content area appears.
                loadingView.setVisibility(8);
                contentLayout.setVisibility(0);
                // Cleared before rebuilding, so a second order replaces the old panel instead of
                // being appended under it.
                contentLayout.removeAllViews();
                TextView textView = new TextView(mainActivity);
                VipOrderResult vipOrderResult = (VipOrderResult) obj2;   // order result in this mode
                textView.setText("Gói đã chọn: " + vipOrderResult.planName + " • " + vipOrderResult.amountFormatted);
                textView.setTextColor(Color.parseColor("#FFA25C"));
                textView.setTextSize(14.0f);
                textView.setTypeface(null, 1);
                contentLayout.addView(textView);
                LinearLayout linearLayout = new LinearLayout(mainActivity);
                // 17 is Gravity.CENTER, which centres the QR image inside its frame.
                linearLayout.setGravity(17);
                linearLayout.setBackground(MainActivity.makePillDrawable(mainActivity, "#FFFFFF", "#FF6B00", 14));
                linearLayout.setPadding(MainActivity.dpToPx(mainActivity, 10), MainActivity.dpToPx(mainActivity, 10), MainActivity.dpToPx(mainActivity, 10), MainActivity.dpToPx(mainActivity, 10));
                // The frame is 228 dp square with 10 dp padding on every side, which leaves
                // exactly 228 − 2 × 10 = 208 dp for the image view sized below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainActivity.dpToPx(mainActivity, 228), MainActivity.dpToPx(mainActivity, 228));
                layoutParams.gravity = 1;
                layoutParams.topMargin = MainActivity.dpToPx(mainActivity, 10);
                linearLayout.setLayoutParams(layoutParams);
                ImageView imageView = new ImageView(mainActivity);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.dpToPx(mainActivity, 208), MainActivity.dpToPx(mainActivity, 208)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                linearLayout.addView(imageView);
                contentLayout.addView(linearLayout);
                // The QR image is not drawn here. The order result and the image view go to a task
                // run on the activity's executor, so this method returns without waiting for the
                // image.
                MainResultTask m2 = new MainResultTask(mainActivity, vipOrderResult, imageView, 7);
                mainActivity.executor.execute(m2);
                TextView textView2 = new TextView(mainActivity);
                textView2.setBackground(MainActivity.makePillDrawable(mainActivity, "#131317", "#1A1A20", 10));
                textView2.setPadding(MainActivity.dpToPx(mainActivity, 12), MainActivity.dpToPx(mainActivity, 10), MainActivity.dpToPx(mainActivity, 12), MainActivity.dpToPx(mainActivity, 10));
                textView2.setTextColor(Color.parseColor("#D4D4D8"));
                textView2.setTextSize(12.5f);
                // One block of transfer details: bank, account number, holder, amount and transfer
                // memo, all taken from the order result.
                textView2.setText("Ngân hàng: " + vipOrderResult.bankId + "\nSố TK: " + vipOrderResult.accountNo + "\nChủ TK: " + vipOrderResult.accountName + "\nSố tiền: " + vipOrderResult.amountFormatted + "\nNội dung CK: " + vipOrderResult.transferMemo);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams2.topMargin = MainActivity.dpToPx(mainActivity, 10);
                textView2.setLayoutParams(layoutParams2);
                contentLayout.addView(textView2);
                LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                linearLayout2.setOrientation(0);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams3.topMargin = MainActivity.dpToPx(mainActivity, 8);
                linearLayout2.setLayoutParams(layoutParams3);
                AppCompatButton appCompatButton2 = new AppCompatButton(mainActivity, null);
                // Both copy buttons use width 0 with weight 1, so they split equally the row width
                // left after the second button's 8 dp start gap.
                appCompatButton2.setLayoutParams(new LinearLayout.LayoutParams(0, MainActivity.dpToPx(mainActivity, 38), 1.0f));
                appCompatButton2.setBackground(MainActivity.makePillDrawable(mainActivity, "#1A1A20", "#2C2C35", 8));
                appCompatButton2.setText("Copy STK");
                appCompatButton2.setAllCaps(false);
                appCompatButton2.setTextColor(-1);
                appCompatButton2.setTextSize(12.0f);
                // Code 0 copies the account number; the memo button below passes 1.
                appCompatButton2.setOnClickListener(new CopyClickListener(mainActivity, vipOrderResult, 0));
                AppCompatButton appCompatButton3 = new AppCompatButton(mainActivity, null);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, MainActivity.dpToPx(mainActivity, 38), 1.0f);
                layoutParams4.setMarginStart(MainActivity.dpToPx(mainActivity, 8));
                appCompatButton3.setLayoutParams(layoutParams4);
                appCompatButton3.setBackground(MainActivity.makePillDrawable(mainActivity, "#1A1A20", "#2C2C35", 8));
                appCompatButton3.setText("Copy Nội dung CK");
                appCompatButton3.setAllCaps(false);
                appCompatButton3.setTextColor(Color.parseColor("#FFA25C"));
                appCompatButton3.setTextSize(12.0f);
                appCompatButton3.setOnClickListener(new CopyClickListener(mainActivity, vipOrderResult, 1));
                linearLayout2.addView(appCompatButton2);
                linearLayout2.addView(appCompatButton3);
                contentLayout.addView(linearLayout2);
                TextView textView3 = new TextView(mainActivity);
                // The three-second interval named in this text matches the 3000 ms delay used to
                // schedule the poller at the end of this method.
                textView3.setText("Đang chờ bạn quét mã chuyển khoản (tự động kiểm tra mỗi 3 giây)...");
                textView3.setTextColor(Color.parseColor("#FFA25C"));
                textView3.setTextSize(12.5f);
                textView3.setGravity(17);
                textView3.setPadding(MainActivity.dpToPx(mainActivity, 8), MainActivity.dpToPx(mainActivity, 10), MainActivity.dpToPx(mainActivity, 8), MainActivity.dpToPx(mainActivity, 8));
                contentLayout.addView(textView3);
                AppCompatButton appCompatButton4 = new AppCompatButton(mainActivity, null);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, MainActivity.dpToPx(mainActivity, 38));
                layoutParams5.topMargin = MainActivity.dpToPx(mainActivity, 4);
                appCompatButton4.setLayoutParams(layoutParams5);
                appCompatButton4.setBackground(MainActivity.makePillDrawable(mainActivity, "#131317", "#2C2C35", 8));
                appCompatButton4.setText("← Chọn gói VIP khác");
                appCompatButton4.setAllCaps(false);
                appCompatButton4.setTextColor(Color.parseColor("#D4D4D8"));
                appCompatButton4.setTextSize(12.0f);
                // The back button's listener gets contentLayout as the layout to hide, loadingView
                // as the one to show, and the shared order flag and poll ref.
                appCompatButton4.setOnClickListener(new PickerToggleListener(contentLayout, loadingView, orderState, pollState, mainActivity));
                contentLayout.addView(appCompatButton4);
                // Called while orderState and pollState still hold the previous order's values.
                // Moving it below the assignments would hand it the new poller and a flag already
                // set to true.
                MainActivity.cancelPendingDismiss(orderState, pollState, mainActivity);
                holderState.element = vipOrderResult.orderCode;
                bankState.element = vipOrderResult.orderToken;
                // Raised only after the code and token are stored; PaymentPoller checks this flag
                // before it starts any status request.
                orderState.element = true;
                // The poller gets the waiting text view, the memo copy button and all the shared
                // refs, so the status task it starts works on this panel's views and the same
                // order state.
                PaymentPoller statusPollTask = new PaymentPoller(dialog, textView3, appCompatButton3, orderState, holderState, bankState, pollState, mainActivity);
                pollState.element = statusPollTask;
                // The first check runs 3 s after the panel appears; pollState, set just above,
                // keeps a handle on the scheduled runnable.
                mainActivity.mainHandler.postDelayed(statusPollTask, 3000L);
                return;
            }
        }
    }
}
