/*
 * Gesture callbacks for the player view: a double tap calls seekBy with -10 or +10 depending on
 * where across the view it lands, and a single tap toggles the on-screen controls. While osdLocked
 * is set, a double tap does nothing and a single tap only reveals the unlock button. Both
 * callbacks return true, so the gesture always counts as handled.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MobilePlayerActivity activity;
    public PlayerGestureListener(MobilePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "e");
        MobilePlayerActivity activity = this.activity;
        if (activity.osdLocked) {
            // A locked double tap is still consumed, so no seek happens.
            return true;
        }
        View view = activity.playerView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerView");
            throw null;
        }
        int width = view.getWidth();
        // The width is clamped to at least 1 so a view that isn't laid out yet still gives a
        // usable split point.
        if (width < 1) {
            width = 1;
        }
        // Left part of the player seeks back, the rest seeks forward
        if (event.getX() < ((float) width) * 0.45f) {
            // On a 1000px-wide view, for example, taps with x below 450 seek back and the rest
            // seek forward.
            activity.seekBy(-10.0d);
            return true;
        }
        activity.seekBy(10.0d);
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "e");
        MobilePlayerActivity activity = this.activity;
        if (activity.osdLocked) {
            View view = activity.btnUnlockTouch;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnUnlockTouch");
                throw null;
            }
            // 0 is VISIBLE; while locked, the controls themselves are not toggled.
            view.setVisibility(0);
            return true;
        }
        activity.setOsdVisible(!activity.osdVisible);
        return true;
    }
}
