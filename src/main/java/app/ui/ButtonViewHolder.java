/*
 * Holds a single AppCompatButton as both the list item's root view and a typed field for binding
 * it.
 */
package app.ui;

import androidx.appcompat.widget.AppCompatButton;

public final class ButtonViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final AppCompatButton button;

    public ButtonViewHolder(AppCompatButton button) {
        super(button);
        this.button = button;
    }
}
