/*
 * Wraps one inflated catalog movie row for RecyclerView, resolving its child views by id once, in
 * the constructor.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import runtime.Checks;

import site.sysavex.browser.R;

public final class CatalogViewHolder extends RecyclerView.ViewHolder {
    /**
     * The poster click frame, the only child view kept after construction.
     */
    public final View clickArea;

    public CatalogViewHolder(View view) {
        super(view);
        View clickView = view.findViewById(R.id.fl_cat_poster_click);
        // Each lookup goes to Checks.checkNotNullExpressionValue before use. The casts that follow
        // throw ClassCastException while the holder is being created if the layout uses another
        // widget class for one of these ids.
        Checks.checkNotNullExpressionValue("findViewById(...)", clickView);
        clickArea = clickView;
        View posterView = view.findViewById(R.id.iv_cat_poster);
        Checks.checkNotNullExpressionValue("findViewById(...)", posterView);
        ImageView poster = (ImageView) posterView;
        View sourceView = view.findViewById(R.id.tv_cat_source);
        Checks.checkNotNullExpressionValue("findViewById(...)", sourceView);
        TextView source = (TextView) sourceView;
        View badgeView = view.findViewById(R.id.tv_cat_ep_badge);
        Checks.checkNotNullExpressionValue("findViewById(...)", badgeView);
        TextView episodeBadge = (TextView) badgeView;
        View resumeView = view.findViewById(R.id.tv_cat_resume);
        Checks.checkNotNullExpressionValue("findViewById(...)", resumeView);
        TextView resume = (TextView) resumeView;
        View titleView = view.findViewById(R.id.tv_cat_title);
        Checks.checkNotNullExpressionValue("findViewById(...)", titleView);
        TextView title = (TextView) titleView;
        View castView = view.findViewById(R.id.btn_cat_cast);
        Checks.checkNotNullExpressionValue("findViewById(...)", castView);
        Button castButton = (Button) castView;
        View saveView = view.findViewById(R.id.btn_cat_save);
        Checks.checkNotNullExpressionValue("findViewById(...)", saveView);
        Button saveButton = (Button) saveView;
    }
}
