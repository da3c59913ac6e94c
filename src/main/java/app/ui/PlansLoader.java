/*
 * Fetches the VIP plan list from the server's /api/plans endpoint and keeps three built-in plans
 * when the request fails or returns no entries. The chosen list is posted to the activity's main
 * handler inside a VipPlanListRenderer. That task also receives the dialog, both layouts, the
 * selection string and the shared holders and flag captured at construction. The loader reads no
 * views itself, so all drawing of plans happens in the posted task.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiClient;
import site.sysavex.browser.MainActivity;

public final class PlansLoader implements Runnable {
    public final MainActivity activity;
    public final Dialog dialog;
    public final LinearLayout plansLayout;
    public final String selection;
    public final LinearLayout detailLayout;
    /**
     * profileRef, orderRef, stoppedFlag and pollRef are never read or written here; they are only
     * passed on to VipPlanListRenderer, so any state they carry is shared between that task and
     * whoever built this loader.
     */
    public final Ref.ObjectRef profileRef;
    public final Ref.ObjectRef orderRef;
    public final Ref.BooleanRef stoppedFlag;
    public final Ref.ObjectRef pollRef;

    public PlansLoader(MainActivity mainActivity, Dialog dialog, LinearLayout linearLayout, String str, LinearLayout linearLayout2, Ref.ObjectRef objectRef, Ref.ObjectRef objectRef2, Ref.BooleanRef booleanRef, Ref.ObjectRef objectRef3) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.plansLayout = linearLayout;
        this.selection = str;
        this.detailLayout = linearLayout2;
        this.profileRef = objectRef;
        this.orderRef = objectRef2;
        this.stoppedFlag = booleanRef;
        this.pollRef = objectRef3;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        ApiClient api = mainActivity.api;
        // The activity's api field must be set before run is called; when it is null the method
        // throws instead of falling back to the built-in plans.
        if (api == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
            throw null;
        }
        // Built-in plans, replaced by the server's list when it returns any
        List plans = CollectionsKt.listOf(new VipPlanItem[]{
                new VipPlanItem("TRIAL_1D", "1-Day Pass", 10000L, 1, "High-accuracy AI translation • 24h", "1 Ngày"),
                new VipPlanItem("VIP_30D", "VIP Pro 30 Ngày", 69000L, 30, "Full AI models • Smart TV Cast • 30 ngày", "VIP 30 Ngày"),
                new VipPlanItem("VIP_365D", "VIP Pro 1 Năm", 500000L, 365, "Best value • Save 40% • Smart TV • 365 ngày", "VIP 1 Năm")});
        try {
            // A response without a "plans" array makes optJSONArray return null, which keeps the
            // built-in list; network or parse failures are caught below with the same result.
            JSONArray array = ApiClient.getJson(api, "/api/plans", null, null, 6).optJSONArray("plans");
            if (array != null) {
                ArrayList loaded = new ArrayList();
                int length = array.length();
                for (int index = 0; index < length; index++) {
                    // getJSONObject throws when an entry is not an object, which drops the whole
                    // server list rather than one entry, because plans is only replaced after the
                    // loop finishes.
                    JSONObject item = array.getJSONObject(index);
                    String id = item.optString("id");
                    String name = item.optString("name");
                    // Missing fields take defaults: price 0, a duration of 30 days, and
                    // optString's default for id, name, description and badge.
                    long price = item.optLong("price_vnd", 0L);
                    int days = item.optInt("duration_days", 30);
                    String description = item.optString("description");
                    String badge = item.optString("badge");
                    loaded.add(new VipPlanItem(id, name, price, days, description, badge));
                }
                // An empty server array such as {"plans":[]} keeps the three built-in plans
                // instead of rendering an empty list.
                if (!loaded.isEmpty()) {
                    plans = loaded;
                }
            }
        } catch (Exception ignored) {
        }
        Handler handler = mainActivity.mainHandler;
        handler.post(new VipPlanListRenderer(this.dialog, plans, this.plansLayout, mainActivity, this.selection, this.detailLayout, this.profileRef, this.orderRef, this.stoppedFlag, this.pollRef));
    }
}
