/*
 * Handles the keyboard action of the catalog search field: the search and done actions are
 * consumed, and any other action is left to default handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.text.StringsKt;
import site.sysavex.browser.MainActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 3 = IME_ACTION_SEARCH, 6 = IME_ACTION_DONE
        if (actionId != 3 && actionId != 6) {
            // Returning false lets the editor apply its normal behaviour for that action.
            return false;
        }
        EditText text = this.activity.etCatSearch;
        StringsKt.trim(text.getText().toString()).toString();
        return true;
    }
}
