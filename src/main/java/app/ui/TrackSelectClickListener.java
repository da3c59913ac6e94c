/*
 * Handles a click in the episode-picker dialog: it records the clicked index as the activity's
 * selected episode and rebuilds the grid.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import site.sysavex.browser.MobilePlayerActivity;

public final class TrackSelectClickListener implements View.OnClickListener {
    public final MobilePlayerActivity activity;
    public final int index;
    public final SeriesInfo adapter;
    public final RecyclerView list;
    public final AlertDialog dialog;

    public TrackSelectClickListener(MobilePlayerActivity activity, int i, SeriesInfo adapter, RecyclerView localRv, AlertDialog dialog) {
        this.activity = activity;
        this.index = i;
        this.adapter = adapter;
        this.list = localRv;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MobilePlayerActivity activity = this.activity;
        // The field is set before the rebuild, so populateEpisodeGrid, which receives the
        // activity, sees the new selection when it redraws the list inside the same dialog.
        activity.episodePage = index;
        MobilePlayerActivity.populateEpisodeGrid(adapter, activity, list, dialog);
    }
}
