/*
 * Routes a WebView's fullscreen (custom view) requests to one of two host activities, chosen by
 * the mode passed at construction. Mode 0 casts the activity to MainActivity, and any other value
 * casts it to MobilePlayerActivity, so the cast fails if the activity does not match. On show, the
 * offered view and its callback are stored in fields of the host, where the host's own hide method
 * can find them. Hiding is left entirely to the host. A show request with no view, or one made
 * while a view is already stored, is refused by calling the callback's hidden notification at
 * once.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MainActivity;
import site.sysavex.browser.MobilePlayerActivity;

public final class CustomViewChromeClient extends WebChromeClient {
    /**
     * Picks the host for both callbacks: 0 for MainActivity, any other value for
     * MobilePlayerActivity.
     */
    public final int mode;
    public final AppCompatActivity activity;

    public CustomViewChromeClient(AppCompatActivity appCompatActivity, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        // Teardown is done by the host activity, which holds the stored view and callback.
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_STAGE;
                ((MainActivity) this.activity).hideCustomView();
                break;
            default:
                int defaultMode = MobilePlayerActivity.DEFAULT_MODE;
                ((MobilePlayerActivity) this.activity).exitFullscreen();
                break;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // A null view cannot be shown, so the page is told at once that the custom view is
                // hidden.
                if (view == null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        break;
                    }
                } else if (mainActivity.customView != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        break;
                    }
                } else {
                    // The view and callback are stored before attaching, so hideCustomView on the
                    // activity can later remove the view and notify the page.
                    mainActivity.customView = view;
                    mainActivity.customViewCallback = customViewCallback;
                    View decorView = mainActivity.getWindow().getDecorView();
                    // If the decor view is not a ViewGroup, the view and callback stay stored but
                    // nothing is attached or shown.
                    ViewGroup viewGroup = decorView instanceof ViewGroup ? (ViewGroup) decorView : null;
                    if (viewGroup != null) {
                        // Wraps the video in a dark, full-size frame laid over the whole window
                        // and keeps it in fullscreenContainer so it can be removed later.
                        FrameLayout frameLayout = new FrameLayout(mainActivity);
                        frameLayout.setBackgroundColor(Color.parseColor("#0A0A0C"));
                        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
                        mainActivity.fullscreenContainer = frameLayout;
                        viewGroup.addView(frameLayout, new ViewGroup.LayoutParams(-1, -1));
                        // After the frame is attached, the activity's orientation and system UI
                        // flag values are applied for fullscreen playback.
                        mainActivity.setRequestedOrientation(6);
                        mainActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
                        break;
                    }
                }
                break;
            default:
                MobilePlayerActivity mobilePlayerActivity = (MobilePlayerActivity) this.activity;
                if (view == null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        break;
                    }
                } else if (mobilePlayerActivity.fullscreenView != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        break;
                    }
                } else {
                    // The player variant does not create a container; it reuses the one the
                    // activity already owns and clears it first, so only the new view is shown.
                    mobilePlayerActivity.fullscreenView = view;
                    mobilePlayerActivity.customViewCallback = customViewCallback;
                    ViewGroup container = mobilePlayerActivity.fullscreenContainer;
                    // Every access re-reads the field and throws the named uninitialized-property
                    // error if the activity has not set it up.
                    if (container == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullscreenContainer");
                        throw null;
                    }
                    container.removeAllViews();
                    ViewGroup targetContainer = mobilePlayerActivity.fullscreenContainer;
                    if (targetContainer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullscreenContainer");
                        throw null;
                    }
                    targetContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
                    ViewGroup shownContainer = mobilePlayerActivity.fullscreenContainer;
                    if (shownContainer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullscreenContainer");
                        throw null;
                    }
                    // Makes the container visible and sets the page's WebView to gone, so the
                    // fullscreen view takes its place. The activity then hides the system UI and
                    // the on-screen controls.
                    shownContainer.setVisibility(0);
                    WebView webView = mobilePlayerActivity.ytWebView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ytWebView");
                        throw null;
                    }
                    webView.setVisibility(8);
                    mobilePlayerActivity.setSystemUi(true);
                    mobilePlayerActivity.setOsdVisible(false);
                    break;
                }
                break;
        }
    }
}
