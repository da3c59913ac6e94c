/*
 * Runnable that fills a dialog's list container with one card per VIP plan. Each card has a title
 * with badge and name, the formatted price, the description, and a button that starts a VietQR
 * order for that plan. It does nothing once the dialog is no longer showing. Otherwise it clears
 * the container first, so running it again rebuilds the list instead of appending to it. The
 * state, result, busy and task holders are not read here; they are passed unchanged to every
 * QrOrderClickListener, so all buttons in the dialog share one set of order state.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.util.List;
import kotlin.jvm.internal.Ref;

import site.sysavex.browser.MainActivity;

public final class VipPlanListRenderer implements Runnable {
    public final Dialog dialog;
    public final List plans;
    public final LinearLayout listContainer;
    public final MainActivity activity;
    public final String accountId;
    public final LinearLayout detailContainer;
    public final Ref.ObjectRef stateRef;
    public final Ref.ObjectRef resultRef;
    public final Ref.BooleanRef busyRef;
    public final Ref.ObjectRef taskRef;

    public VipPlanListRenderer(Dialog dialog, List plans, LinearLayout listContainer, MainActivity activity, String accountId, LinearLayout detailContainer, Ref.ObjectRef stateRef, Ref.ObjectRef resultRef, Ref.BooleanRef busyRef, Ref.ObjectRef taskRef) {
        this.dialog = dialog;
        this.plans = plans;
        this.listContainer = listContainer;
        this.activity = activity;
        this.accountId = accountId;
        this.detailContainer = detailContainer;
        this.stateRef = stateRef;
        this.resultRef = resultRef;
        this.busyRef = busyRef;
        this.taskRef = taskRef;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = MainActivity.DEFAULT_STAGE;
        Dialog dialog = this.dialog;
        // A dialog dismissed before this runs is left alone, so no views are built for a closed
        // window.
        if (dialog.isShowing()) {
            LinearLayout listContainer = this.listContainer;
            // Old cards are removed so repeated runs do not duplicate entries; an empty plan list
            // leaves the container empty.
            listContainer.removeAllViews();
            List<VipPlanItem> list = this.plans;
            for (VipPlanItem vipPlanItem : list) {
                MainActivity mainActivity = this.activity;
                LinearLayout card = new LinearLayout(mainActivity);
                card.setOrientation(1);
                // Only a plan whose id is exactly VIP_30D gets #FF6B00 as the second color instead
                // of #24242C, which sets its card apart from the others.
                card.setBackground(MainActivity.makePillDrawable(mainActivity, "#131317", vipPlanItem.id.equals("VIP_30D") ? "#FF6B00" : "#24242C", 12));
                // Padding and margins are given in dp and converted with dpToPx, so spacing scales
                // with screen density.
                card.setPadding(MainActivity.dpToPx(mainActivity, 12), MainActivity.dpToPx(mainActivity, 12), MainActivity.dpToPx(mainActivity, 12), MainActivity.dpToPx(mainActivity, 12));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.bottomMargin = MainActivity.dpToPx(mainActivity, 10);
                card.setLayoutParams(layoutParams);
                LinearLayout header = new LinearLayout(mainActivity);
                header.setOrientation(0);
                header.setGravity(16);
                TextView titleView = new TextView(mainActivity);
                // Zero width with weight 1 lets the title fill the rest of the row, which keeps
                // the price at the right end.
                titleView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                // For example, badge "HOT" and name "Month" give "HOT  •  Month".
                titleView.setText(vipPlanItem.badge + "  •  " + vipPlanItem.name);
                titleView.setTextColor(-1);
                titleView.setTextSize(14.0f);
                titleView.setTypeface(null, 1);
                TextView priceView = new TextView(mainActivity);
                // The same price value feeds both the header and the button label, so the two
                // always match.
                long priceVnd = vipPlanItem.priceVnd;
                priceView.setText(MainActivity.formatVnd(priceVnd));
                priceView.setTextColor(Color.parseColor("#FFA25C"));
                priceView.setTextSize(15.0f);
                priceView.setTypeface(null, 1);
                header.addView(titleView);
                header.addView(priceView);
                card.addView(header);
                TextView descriptionView = new TextView(mainActivity);
                descriptionView.setText(vipPlanItem.description);
                descriptionView.setTextColor(Color.parseColor("#A1A1AA"));
                descriptionView.setTextSize(12.0f);
                descriptionView.setPadding(0, MainActivity.dpToPx(mainActivity, 4), 0, MainActivity.dpToPx(mainActivity, 8));
                card.addView(descriptionView);
                // The button is full width and 38 dp high; its label repeats the formatted price
                // after the order prompt.
                AppCompatButton appCompatButton = new AppCompatButton(mainActivity, null);
                appCompatButton.setLayoutParams(new LinearLayout.LayoutParams(-1, MainActivity.dpToPx(mainActivity, 38)));
                appCompatButton.setBackground(MainActivity.makePillDrawable(mainActivity, "#FF6B00", "#FF6B00", 8));
                appCompatButton.setText("Tạo mã VietQR " + MainActivity.formatVnd(priceVnd));
                appCompatButton.setAllCaps(false);
                appCompatButton.setTextColor(-1);
                appCompatButton.setTextSize(12.5f);
                appCompatButton.setTypeface(null, 1);
                // Each card gets its own listener bound to its plan and button, while the busy,
                // state, result and task holders are the same objects for every card.
                appCompatButton.setOnClickListener(new QrOrderClickListener(dialog, listContainer, this.detailContainer, appCompatButton, this.busyRef, this.stateRef, this.resultRef, this.taskRef, this.accountId, mainActivity, vipPlanItem));
                card.addView(appCompatButton);
                listContainer.addView(card);
            }
        }
    }
}
