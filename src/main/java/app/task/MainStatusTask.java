/*
 * Shows the APK download progress (0-100) on pbMobApkDl; posted to the main thread for each
 * progress step of the update download (mode 2).
 */
package app.task;

import android.view.View;
import android.widget.ProgressBar;
import site.sysavex.browser.MainActivity;

public final class MainStatusTask implements Runnable {
    public final int percent;
    public final int mode;
    public final MainActivity activity;

    public MainStatusTask(int percent, int mode, MainActivity activity) {
        this.percent = percent;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        View view = this.activity.pbMobApkDl;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            ((ProgressBar) view).setProgress(this.percent);
        }
    }
}
