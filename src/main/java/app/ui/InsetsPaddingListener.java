package app.ui;

import android.view.View;

import site.sysavex.browser.MainActivity;

public final class InsetsPaddingListener implements j0.q_2 {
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
    public final j0.z1_2 b(View v, j0.z1_2 insets) {
        int stage = MainActivity.DEFAULT_STAGE;
        b3.d.e("v", v);
        j0.w1_2 impl = insets.a;
        b0.c_2 systemInsets = impl.f(135);
        b3.d.d("getInsets(...)", systemInsets);
        b0.c_2 imeInsets = impl.f(8);
        b3.d.d("getInsets(...)", imeInsets);
        // The keyboard covers more than the system bars
        boolean imeVisible = imeInsets.d > systemInsets.d;
        View paddedView = this.paddedView;
        if (paddedView != null) {
            int left = this.paddingLeft;
            int top = this.paddingTop;
            paddedView.setPadding(systemInsets.a + left, systemInsets.b + top, systemInsets.c + left, top);
        }
        View bottomBar = this.bottomBar;
        if (imeVisible) {
            if (bottomBar != null) {
                bottomBar.setVisibility(8);
            }
            v.setPadding(0, 0, 0, imeInsets.d);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(0);
            }
            if (bottomBar != null) {
                bottomBar.setPadding(systemInsets.a, 0, systemInsets.c, systemInsets.d);
            }
            v.setPadding(0, 0, 0, 0);
        }
        return insets;
    }
}
