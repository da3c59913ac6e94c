/*
 * Applies window insets to the player overlay. The top bar is padded by the left, right and top
 * insets, and the bottom bar by the left, right and navigation-bar bottom inset. The embed menu
 * button is moved below the top inset and in from the right. basePadding is added on every side.
 * In landscape (activity.isLandscape), the top inset is capped at 14 dp first, and both the top bar and
 * the button use the capped value.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import runtime.Checks;
import site.sysavex.browser.MobilePlayerActivity;

/**
 * Đặt padding cho OSD trên/dưới và lề nút menu embed theo system insets; giới hạn inset trên khi xoay ngang.
 */
public final class PlayerInsetsListener implements OnApplyWindowInsetsListener {
    public final MobilePlayerActivity activity;
    /**
     * Pixels per dp. It converts the fixed 14, 10 and 12 dp offsets to pixels.
     */
    public final float density;
    public final int basePadding;

    public PlayerInsetsListener(MobilePlayerActivity activity, float density, int basePadding) {
        this.activity = activity;
        this.density = density;
        this.basePadding = basePadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Checks.checkNotNullParameter("<unused var>", view);
        int i = MobilePlayerActivity.DEFAULT_POS;
        // The left and right of these insets give the left and right padding, and the top the
        // top. From the navigation-bar insets only the bottom is used.
        Insets insetsSystemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
        Checks.checkNotNullExpressionValue("getInsets(...)", insetsSystemBars);
        Insets insetsNavBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        Checks.checkNotNullExpressionValue("getInsets(...)", insetsNavBars);
        int topInset = insetsSystemBars.top;
        if (this.activity.isLandscape) {
            // For example, at density 3.0 the cap is 42 px, so an 80 px top inset becomes 42. The
            // button's topMargin is then 42 + 30 = 72 px.
            int cap = (int) (14 * density);
            if (topInset > cap) topInset = cap;
        }
        View view2 = this.activity.osdTop;
        if (view2 == null) {
            Checks.throwUninitialized("osdTopBar");
            throw null;
        }
        view2.setPadding(insetsSystemBars.left + basePadding, topInset + basePadding, insetsSystemBars.right + basePadding, basePadding);
        View view3 = this.activity.osdBottomBar;
        if (view3 == null) {
            Checks.throwUninitialized("osdBottomBar");
            throw null;
        }
        view3.setPadding(insetsSystemBars.left + basePadding, basePadding, insetsSystemBars.right + basePadding, insetsNavBars.bottom + basePadding);
        View view4 = this.activity.btnEmbedMenuPill;
        if (view4 == null) {
            Checks.throwUninitialized("btnEmbedMenuPill");
            throw null;
        }
        ViewGroup.LayoutParams layoutParams = view4.getLayoutParams();
        // The margins are only changed when the button sits in a FrameLayout. With any other
        // parent, the button keeps its layout and only the bars get padding.
        FrameLayout.LayoutParams layoutParams2 = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null;
        if (layoutParams2 != null) {
            layoutParams2.topMargin = topInset + ((int) (10 * density));
            layoutParams2.rightMargin = insetsSystemBars.right + ((int) (12 * density));
            View view5 = this.activity.btnEmbedMenuPill;
            if (view5 == null) {
                Checks.throwUninitialized("btnEmbedMenuPill");
                throw null;
            }
            view5.setLayoutParams(layoutParams2);
        }
        // The same insets object is returned unchanged after the views are adjusted.
        return insets;
    }
}
