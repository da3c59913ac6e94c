/*
 * RecyclerView adapter for catalog movie rows. The item count is the size of the items list, and
 * each row is a CatalogViewHolder around a view inflated from item_catalog_movie.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import runtime.Checks;

import site.sysavex.browser.R;

public final class CatalogAdapter extends RecyclerView.Adapter {
    public final ArrayList items = new ArrayList();

    public CatalogAdapter(NullCheckFunction nullCheckFunction, NullCheckFunction nullCheckFunction2, NullCheckFunction nullCheckFunction3) {
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Checks.checkNotNullParameter("holder", (CatalogViewHolder) holder);
        this.items.get(i).getClass();
        throw new ClassCastException();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Checks.checkNotNullParameter("parent", viewGroup);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout parameters are built for it.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_catalog_movie, viewGroup, false);
        Checks.checkNotNull(inflate);
        return new CatalogViewHolder(inflate);
    }
}
