/*
 * One listener class serves four actions on a MobileMovieAdapter row, chosen by the action code: 0
 * is play, 1 cast, 2 bookmark and any other value delete. Each click reads the holder's binding
 * position at click time and passes the item at that position to the matching adapter callback.
 */
package app.ui;

import android.view.View;

public final class ListClickListener implements View.OnClickListener {
    /**
     * Picks the callback in onClick; values outside 0 to 2, negative ones included, fall to
     * delete.
     */
    public final int action;
    public final MobileItemHolder holder;
    public final MobileMovieAdapter callbacks;
    public ListClickListener(MobileItemHolder holder, MobileMovieAdapter callbacks, int action) {
        this.action = action;
        this.holder = holder;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                MobileItemHolder holder = this.holder;
                // The position is read at click time, not captured at bind time, so moves since
                // binding are reflected. NO_POSITION (-1) during a pending update fails the check
                // and the click is ignored.
                int position = holder.getBindingAdapterPosition();
                if (position >= 0) {
                    MobileMovieAdapter adapter = this.callbacks;
                    // If the list has shrunk below this position, the click is ignored instead of
                    // throwing.
                    if (position < adapter.items.size()) {
                        Object obj = adapter.items.get(position);
                        adapter.onPlayClick.invoke(obj);
                    }
                }
                return;
            }
            case 1: {
                MobileItemHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                if (position >= 0) {
                    MobileMovieAdapter adapter = this.callbacks;
                    if (position < adapter.items.size()) {
                        Object obj = adapter.items.get(position);
                        adapter.onCastClick.invoke(obj);
                    }
                }
                return;
            }
            case 2: {
                MobileItemHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                if (position >= 0) {
                    MobileMovieAdapter adapter = this.callbacks;
                    if (position < adapter.items.size()) {
                        Object obj = adapter.items.get(position);
                        adapter.onBookmarkClick.invoke(obj);
                    }
                }
                return;
            }
            // Reached for every action code other than 0, 1 and 2.
            default: {
                MobileItemHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                if (position >= 0) {
                    MobileMovieAdapter adapter = this.callbacks;
                    if (position < adapter.items.size()) {
                        Object obj = adapter.items.get(position);
                        adapter.onDeleteClick.invoke(obj);
                    }
                }
                return;
            }
        }
    }
}
