/*
 * Caches the ten child views of one movie row when the holder is created, so that binding a row
 * later sets text, visibility, progress and listeners without looking views up again. Each lookup
 * is checked for null and then cast, so a layout that lacks one of these ids or uses another view
 * type fails as soon as a holder is built, not while binding.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import runtime.Checks;
import site.sysavex.browser.R;

/**
 * One instance exists per row view and is reused by the list for different items; the fields hold
 * views, never item data.
 */
public final class MobileItemHolder extends RecyclerView.ViewHolder {
    public final TextView badgeView;
    public final TextView domainView;
    public final TextView metaView;
    public final AppCompatButton playButton;
    public final ProgressBar progressBar;
    public final AppCompatButton castButton;
    public final AppCompatButton bookmarkButton;
    public final AppCompatButton deleteButton;
    public final TextView starView;
    public final TextView titleView;

    public MobileItemHolder(View view) {
        super(view);
        // A null from findViewById means the inflated layout lacks this id; the check below turns
        // that into an immediate failure.
        View badge = view.findViewById(R.id.mob_item_badge);
        Checks.checkExpressionNotNull("findViewById(...)", badge);
        // The cast throws ClassCastException if the view with this id is not a TextView.
        this.badgeView = (TextView) badge;
        View domain = view.findViewById(R.id.mob_item_domain);
        Checks.checkExpressionNotNull("findViewById(...)", domain);
        this.domainView = (TextView) domain;
        View star = view.findViewById(R.id.mob_item_star);
        Checks.checkExpressionNotNull("findViewById(...)", star);
        this.starView = (TextView) star;
        View title = view.findViewById(R.id.mob_item_title);
        Checks.checkExpressionNotNull("findViewById(...)", title);
        this.titleView = (TextView) title;
        View meta = view.findViewById(R.id.mob_item_meta);
        Checks.checkExpressionNotNull("findViewById(...)", meta);
        this.metaView = (TextView) meta;
        View progress = view.findViewById(R.id.mob_item_progress);
        Checks.checkExpressionNotNull("findViewById(...)", progress);
        // setProgress on this bar is later fed values capped at 100 by the adapter.
        this.progressBar = (ProgressBar) progress;
        View play = view.findViewById(R.id.btn_mob_item_play);
        Checks.checkExpressionNotNull("findViewById(...)", play);
        // The four buttons are AppCompatButton so the adapter can set both their text and click
        // listeners.
        this.playButton = (AppCompatButton) play;
        View cast = view.findViewById(R.id.btn_mob_item_cast);
        Checks.checkExpressionNotNull("findViewById(...)", cast);
        this.castButton = (AppCompatButton) cast;
        View bookmark = view.findViewById(R.id.btn_mob_item_bm);
        Checks.checkExpressionNotNull("findViewById(...)", bookmark);
        this.bookmarkButton = (AppCompatButton) bookmark;
        View delete = view.findViewById(R.id.btn_mob_item_del);
        Checks.checkExpressionNotNull("findViewById(...)", delete);
        this.deleteButton = (AppCompatButton) delete;
    }
}
