/*
 * Window-insets callback that pads one view clear of the system bars and display cutouts, and
 * handles a bottom bar depending on the keyboard. While the keyboard is open it hides the bar and
 * lifts the root view by the keyboard height; otherwise it shows the bar padded above the system
 * bars. Both views may be null, and every dispatch sets all padding again from scratch, so
 * repeated calls don't add up.
 */
package app.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MainActivity;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final View paddedView;
    public final int paddingLeft;
    public final int paddingTop;
    public final View bottomBar;
    public InsetsPaddingListener(int paddingLeft, int paddingTop, View paddedView, View bottomBar) {
        this.paddedView = paddedView;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.bottomBar = bottomBar;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int stage = MainActivity.DEFAULT_STAGE;
        Intrinsics.checkNotNullParameter(v, "v");
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        Intrinsics.checkNotNullExpressionValue(imeInsets, "getInsets(...)");
        // The keyboard covers more than the system bars
        boolean imeVisible = imeInsets.bottom > systemInsets.bottom;
        View paddedView = this.paddedView;
        if (paddedView != null) {
            int left = this.paddingLeft;
            int top = this.paddingTop;
            // The left padding is reused on the right, and the bottom gets paddingTop with no
            // inset. For example, a 24px top inset with paddingTop 8 gives a top of 32 and a
            // bottom of 8.
            paddedView.setPadding(systemInsets.left + left, systemInsets.top + top, systemInsets.right + left, top);
        }
        View bottomBar = this.bottomBar;
        if (imeVisible) {
            if (bottomBar != null) {
                // 8 is GONE, so the bar takes no space while the root view is padded by the full
                // keyboard inset.
                bottomBar.setVisibility(8);
            }
            v.setPadding(0, 0, 0, imeInsets.bottom);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(0);
            }
            if (bottomBar != null) {
                bottomBar.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
            }
            // Clearing the padding undoes the keyboard lift set by an earlier dispatch.
            v.setPadding(0, 0, 0, 0);
        }
        // The insets are returned as received, not consumed, so they stay available for further
        // dispatch.
        return insets;
    }
}
