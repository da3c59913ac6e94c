/*
 * Hands a background result to MainActivity, by mode. 6: the result of a silent TV approval
 * (MainActionTask 4): applied like an approved login, or, when it failed, the code is only saved
 * and the TV socket connected. 7 (on the executor): downloads the VIP order's QR image and posts
 * mode 9 to show it. 8: puts the loaded history into the home list (all items) and the library
 * list (the items the current filter shows).
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Ref.ObjectRef;
import org.json.JSONObject;
import site.sysavex.browser.MainActivity;

public final class MainResultTask implements Runnable {
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final int mode;

    public MainResultTask(MainActivity activity, Object first, Object second, int mode) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 6: {
                JSONObject result = (JSONObject) ((ObjectRef) this.first).element;
                String code = (String) this.second;
                if (result != null) {
                    String pairCode = result.optString("pair_code", code).trim().toUpperCase(Locale.ROOT);
                    new PairLoginTask(mainActivity, code, pairCode, result.optString("device_name", "Smart TV"), 1).run();
                    return;
                }
                mainActivity.lastPairCode = "";
                if (code.length() >= 4) {
                    mainActivity.prefs.setTvCode(code);
                    mainActivity.etMobPairCode.setText(code);
                    mainActivity.connectWebSocket(code, false);
                }
                return;
            }
            case 7: {
                VipOrderResult order = (VipOrderResult) this.first;
                try (InputStream in = new URL(order.qrUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        mainActivity.mainHandler.post(new MainResultTask(mainActivity, bitmap, this.second, 9));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 8: {
                mainActivity.historyAdapter.items = (List) this.first;
                mainActivity.historyAdapter.notifyDataSetChanged();
                mainActivity.libraryAdapter.items = (List) this.second;
                mainActivity.libraryAdapter.notifyDataSetChanged();
                return;
            }
            default:
                ((ImageView) this.second).setImageBitmap((Bitmap) this.first);
                return;
        }
    }
}
