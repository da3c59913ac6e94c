/*
 * A click listener that does nothing, so a click on its view triggers no action.
 */
package app.ui;

import android.view.View;

import site.sysavex.browser.MainActivity;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_STAGE;
    }
}
