/*
 * Hands each touch on the player view to its GestureDetector and keeps the gesture (returns
 * true), so the detector also gets the taps that follow and can report double taps.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class DetectorTouchListener implements View.OnTouchListener {
    public final int mode;
    public final GestureDetector detector;

    public DetectorTouchListener(int mode, GestureDetector detector) {
        this.mode = mode;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.detector.onTouchEvent(event);
        return true;
    }
}
