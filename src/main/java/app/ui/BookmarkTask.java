/*
 * Background work for MainActivity's history list, acting on one HistoryItem with the user's
 * token. Kind 0 deletes the series' history entry, and any other kind flips its bookmark flag.
 * Both make synchronous ApiClient calls. They report back only by posting a MainActivityAction or
 * ErrorTask to mainHandler.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

import app.remote.ApiClient;
import site.sysavex.browser.MainActivity;

public final class BookmarkTask implements Runnable {

    public final int kind;

    public final MainActivity activity;

    public final String token;

    public final HistoryItem item;

    public BookmarkTask(MainActivity mainActivity, String token, HistoryItem historyItem, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.token = token;
        this.item = historyItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        HistoryItem historyItem = this.item;
        String token = this.token;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                int stage = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = mainActivity.api;
                    if (apiClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    String seriesKey = historyItem.seriesKey;
                    apiClient.deleteHistoryItem(token, seriesKey);
                    // Action 2 is posted only after a successful delete. A failed delete is
                    // toasted through ErrorTask mode 0.
                    mainActivity.mainHandler.post(new MainActivityAction(mainActivity, 2));
                    return;
                } catch (Exception e) {
                    mainActivity.mainHandler.post(new ErrorTask(mainActivity, e, 0));
                    return;
                }
            }
            default: {
                int stage = MainActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = mainActivity.api;
                    if (apiClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    String seriesKey = historyItem.seriesKey;
                    boolean isBookmarked = historyItem.isBookmarked;
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("series_key", seriesKey);
                    // Sends the inverse of the item's current flag. The HistoryItem itself is not
                    // modified here, so the posted action 0 is what follows a successful change.
                    jSONObject.put("bookmarked", !isBookmarked);
                    apiClient.addBookmark(token, jSONObject);
                    mainActivity.mainHandler.post(new MainActivityAction(mainActivity, 0));
                    return;
                } catch (Exception e) {
                    // A failed bookmark change is reported through ErrorTask mode 2.
                    mainActivity.mainHandler.post(new ErrorTask(e, mainActivity));
                    return;
                }
            }
        }
    }
}
