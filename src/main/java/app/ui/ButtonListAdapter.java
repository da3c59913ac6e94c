/*
 * Shows a list of EpisodeItem entries as rows of buttons, giving the current item a highlighted
 * style. onCreateViewHolder builds one plain button per row. onBindViewHolder sets the button's
 * label and colours, and attaches a click listener that receives the dialog, the activity and the
 * item's position shifted by baseIndex.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;
import site.sysavex.browser.R;

public final class ButtonListAdapter extends RecyclerView.Adapter {
    public final List items;
    /**
     * Offset added to every adapter position before it reaches the click listener, so positions
     * reported here fit a larger numbering.
     */
    public final int baseIndex;
    public final AlertDialog dialog;
    public final MobilePlayerActivity activity;
    public ButtonListAdapter(List list, int baseIndex, AlertDialog alertDialog, MobilePlayerActivity mobilePlayerActivity) {
        this.items = list;
        this.baseIndex = baseIndex;
        this.dialog = alertDialog;
        this.activity = mobilePlayerActivity;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ButtonViewHolder holder = (ButtonViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Example: with baseIndex 40, the row at adapter index 3 gives the listener position 43,
        // while the item itself is still read from items at index 3.
        int position = this.baseIndex + i;
        EpisodeItem item = (EpisodeItem) this.items.get(i);
        String str = item.label;
        AppCompatButton appCompatButton = holder.button;
        appCompatButton.setText(str);
        // The current item gets the solid amber background and white text (-1 is opaque white as
        // an ARGB int). Other items get the outline background and a fixed grey text.
        int background = item.current ? R.drawable.btn_amber_solid : R.drawable.btn_outline_dark;
        int textColor = item.current ? -1 : Color.parseColor("#D4D4D8");
        appCompatButton.setBackgroundResource(background);
        appCompatButton.setTextColor(textColor);
        // A new listener is attached on every bind, so a recycled button always carries the
        // position of the item it now shows.
        appCompatButton.setOnClickListener(new DialogButtonClickListener(this.dialog, this.activity, position, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        AppCompatButton appCompatButton = new AppCompatButton(viewGroup.getContext(), null);
        appCompatButton.setAllCaps(false);
        appCompatButton.setTextSize(12.0f);
        // Width -1 is MATCH_PARENT; the height of 96 and the margins of 6 are raw pixels, not dp.
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(-1, 96);
        params.setMargins(6, 6, 6, 6);
        appCompatButton.setLayoutParams(params);
        return new ButtonViewHolder(appCompatButton);
    }
}
