/*
 * Handles a dialog button by opening a fixed account-deletion web page in whatever app handles
 * view intents, with the activity as the context.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import site.sysavex.browser.MainActivity;

public final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DeleteAccountClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.activity;
        try {
            // The which argument is not checked, so any button this listener is attached to opens
            // the page.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://service.example/delete-account")));
        } catch (Exception e) {
            // no activity can open the page
        }
    }
}
