/*
 * Keeps a WebSocket open to the server's tv-pair endpoint for one pair code and reconnects after
 * it is lost. startPairing checks the code, stores it with the callback and listener, and opens
 * the socket. openSocket always drops the previous socket and cancels the pending timeout and
 * retry tasks before it builds a new upgrade request. access$onConnectionLost notifies the
 * listener through PairTask kind 1 and schedules one retry 4.5 s later, unless disconnect() has
 * been called. All scheduling uses a main-looper Handler, and sendMessage writes JSON text to
 * whichever socket is current.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

import app.remote.ApiClient;

public final class TvPairManager {
    public MainActivityCallback callback;
    /**
     * Set by TvSocketListener when the socket opens.
     * Cleared on connection loss, on disconnect and at the start of every openSocket.
     */
    public boolean connecting;
    /**
     * Set only by disconnect() and cleared by startPairing; while true, retries are skipped.
     */
    public boolean disconnected;
    public final OkHttpClient httpClient;
    public kotlin.jvm.functions.Function2 listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty until startPairing stores an upper-cased code of at least 4 characters; the socket URL
     * ends with it.
     */
    public String pairCode = "";
    /**
     * Starts at 1 and is passed to the listener by PairTask kinds 2 and above.
     */
    public int attempt = 1;
    /**
     * Posted by openSocket; a socket that has not opened 10 s later counts as lost, which reports
     * it and schedules the retry.
     */
    public final Runnable timeoutTask = () -> {
        if (!connecting) {
            access$onConnectionLost(this);
        }
    };
    /**
     * A single shared instance, so removeCallbacks can cancel any pending retry before a new one
     * is queued.
     */
    public final PairTask retryTask = new PairTask(this, 0);
    public final String serverUrl;
    public WebSocket socket;

    public TvPairManager(String serverUrl, OkHttpClient client) {
        Intrinsics.checkNotNullParameter(client, "client");
        this.serverUrl = serverUrl;
        this.httpClient = client;
    }

    public static final void access$onConnectionLost(TvPairManager tvPairManager) {
        tvPairManager.connecting = false;
        tvPairManager.handler.removeCallbacks(tvPairManager.timeoutTask);
        tvPairManager.handler.post(new PairTask(tvPairManager, 1));
        // Only the listener is notified when pairing was deliberately stopped or no valid code is
        // stored.
        if (tvPairManager.disconnected || tvPairManager.pairCode.length() < 4) {
            return;
        }
        // Removing before postDelayed keeps at most one retry pending: two losses 1 s apart still
        // give a single reconnect 4500 ms after the second.
        tvPairManager.handler.removeCallbacks(tvPairManager.retryTask);
        tvPairManager.handler.postDelayed(tvPairManager.retryTask, 4500L);
    }

    public final void startPairing(String rawCode, MainActivityCallback callback, kotlin.jvm.functions.Function2 listener) {
        // Upper-casing uses Locale.ROOT, so the code does not change with device language
        // settings.
        String code = StringsKt.trim(rawCode).toString().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(code, "toUpperCase(...)");
        // Codes shorter than 4 characters are ignored and leave any existing connection and stored
        // state untouched.
        if (code.length() < 4) {
            return;
        }
        this.disconnected = false;
        this.pairCode = code;
        this.callback = callback;
        this.listener = listener;
        openSocket();
    }

    public final void disconnect() {
        this.disconnected = true;
        this.connecting = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.retryTask);
        // The field is nulled before closing, so sendMessage stops using the old socket at once.
        // Close code 1000 is the normal-closure code, and close errors are ignored.
        WebSocket oldSocket = this.socket;
        this.socket = null;
        if (oldSocket != null) {
            try {
                oldSocket.close(1000, "disconnect");
            } catch (Exception ignored) {
            }
        }
    }

    public final void openSocket() {
        WebSocket oldSocket = this.socket;
        this.socket = null;
        this.connecting = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.retryTask);
        if (oldSocket != null) {
            try {
                oldSocket.close(1000, "reconnect");
            } catch (Exception ignored) {
            }
        }
        String wsBase = StringsKt.replace(StringsKt.replace(this.serverUrl, "https://", "wss://", false), "http://", "ws://", false);
        StringBuilder sb = new StringBuilder();
        sb.append(wsBase);
        // For pair code ABCD the path ends in "/ws/tv-pair/ABCD".
        sb.append("/ws/tv-pair/");
        sb.append(this.pairCode);
        String url = sb.toString();
        ApiClient requestBuilder = new ApiClient();
        requestBuilder.setUrl(url);
        Request request = requestBuilder.buildRequest();
        // This object, built around this manager, is passed to the new socket as its listener.
        TvSocketListener socketListener = new TvSocketListener(this);
        // The new socket becomes current at once, and the pairing timeout runs until it opens.
        this.socket = this.httpClient.newWebSocket(request, socketListener);
        this.handler.postDelayed(this.timeoutTask, 10000L);
    }

    public final void sendMessage(JSONObject message) {
        try {
            WebSocket currentSocket = this.socket;
            // Messages sent while no socket exists, or that fail to send, are dropped without any
            // error.
            if (currentSocket != null) {
                String text = message.toString();
                Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                currentSocket.send(text);
            }
        } catch (Exception ignored) {
        }
    }
}
