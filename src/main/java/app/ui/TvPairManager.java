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

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import app.prefs.PrefsStore;
import app.remote.ApiClient;
import app.tasks.RequestCallback;

public final class TvPairManager {
    public MainActivityCallback callback;
    /**
     * Cleared on connection loss, on disconnect and at the start of every openSocket.
     */
    public boolean connecting;
    /**
     * Set only by disconnect() and cleared by startPairing; while true, retries are skipped.
     */
    public boolean disconnected;
    public final i3.a0_2 httpClient;
    public androidx.media3.exoplayer.analytics.a_2 listener;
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
    public final androidx.activity.i timeoutTask = new androidx.activity.i(11, this);
    /**
     * A single shared instance, so removeCallbacks can cancel any pending retry before a new one
     * is queued.
     */
    public final PairTask retryTask = new PairTask(this, 0);
    public final String serverUrl;
    public w3.g_2 socket;

    public TvPairManager(String serverUrl, i3.a0_2 client) {
        b3.d.e("client", client);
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

    public final void startPairing(String rawCode, MainActivityCallback callback, androidx.media3.exoplayer.analytics.a_2 listener) {
        // Upper-casing uses Locale.ROOT, so the code does not change with device language
        // settings.
        String code = h3.e_2.O0(rawCode).toString().toUpperCase(Locale.ROOT);
        b3.d.d("toUpperCase(...)", code);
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
        w3.g_2 oldSocket = this.socket;
        this.socket = null;
        if (oldSocket != null) {
            try {
                oldSocket.b(1000, "disconnect");
            } catch (Exception ignored) {
            }
        }
    }

    public final void openSocket() {
        w3.g_2 oldSocket = this.socket;
        this.socket = null;
        this.connecting = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.retryTask);
        if (oldSocket != null) {
            try {
                oldSocket.b(1000, "reconnect");
            } catch (Exception ignored) {
            }
        }
        String wsBase = h3.m_2.x0(h3.m_2.x0(this.serverUrl, "https://", "wss://"), "http://", "ws://");
        StringBuilder sb = new StringBuilder();
        sb.append(wsBase);
        // For pair code ABCD the path ends in "/ws/tv-pair/ABCD".
        sb.append("/ws/tv-pair/");
        sb.append(this.pairCode);
        String url = sb.toString();
        ApiClient requestBuilder = new ApiClient();
        requestBuilder.setUrl(url);
        i3.c0_2 request = requestBuilder.build();
        // This object, built around this manager, is passed to the new socket as its listener.
        PrefsStore socketListener = new PrefsStore(this);
        i3.a0_2 client = this.httpClient;
        client.getClass();
        w3.g_2 newSocket = new w3.g_2(l3.c_2.h, request, socketListener, new Random(), 0, client.z);
        // A request that already has a Sec-WebSocket-Extensions header fails the socket at once
        // instead of connecting.
        if (request.c.a("Sec-WebSocket-Extensions") != null) {
            newSocket.c(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
        } else {
            i3.z_2 clientBuilder = client.a();
            clientBuilder.e = new androidx.media3.common.d(29);
            List protocols = w3.g_2.w;
            b3.d.e("protocols", protocols);
            ArrayList arrayList = new ArrayList(protocols);
            i3.b0_2 priorKnowledge = i3.b0_2.H2_PRIOR_KNOWLEDGE;
            // The protocol list must allow h2_prior_knowledge or http/1.1. h2_prior_knowledge must
            // stand alone, and http/1.0 and null entries are rejected.
            if (!arrayList.contains(priorKnowledge) && !arrayList.contains(i3.b0_2.HTTP_1_1)) {
                throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + arrayList).toString());
            }
            if (arrayList.contains(priorKnowledge) && arrayList.size() > 1) {
                throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + arrayList).toString());
            }
            if (arrayList.contains(i3.b0_2.HTTP_1_0)) {
                throw new IllegalArgumentException(("protocols must not contain http/1.0: " + arrayList).toString());
            }
            if (arrayList.contains(null)) {
                throw new IllegalArgumentException("protocols must not contain null");
            }
            // SPDY_3 is removed. If the resulting list differs from the builder's current one,
            // builder field A is reset.
            arrayList.remove(i3.b0_2.SPDY_3);
            if (!arrayList.equals(clientBuilder.s)) {
                clientBuilder.A = null;
            }
            List unmodifiableProtocols = Collections.unmodifiableList(arrayList);
            b3.d.d("unmodifiableList(protocolsCopy)", unmodifiableProtocols);
            clientBuilder.s = unmodifiableProtocols;
            i3.a0_2 socketClient = new i3.a0_2(clientBuilder);
            ApiClient upgradeBuilder = request.a();
            // These headers form the WebSocket upgrade handshake, and version 13 is the one
            // defined by the WebSocket standard.
            upgradeBuilder.header("Upgrade", "websocket");
            upgradeBuilder.header("Connection", "Upgrade");
            upgradeBuilder.header("Sec-WebSocket-Key", newSocket.f);
            upgradeBuilder.header("Sec-WebSocket-Version", "13");
            upgradeBuilder.header("Sec-WebSocket-Extensions", "permessage-deflate");
            i3.c0_2 upgradeRequest = upgradeBuilder.build();
            m3.i call = new m3.i(socketClient, upgradeRequest, true);
            // The call is stored on the socket before it is enqueued with the callback.
            newSocket.g = call;
            call.e(new RequestCallback(newSocket, upgradeRequest, 20, false));
        }
        // The new socket becomes current even when the header check above failed it.
        this.socket = newSocket;
    }

    public final void sendMessage(JSONObject message) {
        try {
            w3.g_2 currentSocket = this.socket;
            // Messages sent while no socket exists, or that fail to send, are dropped without any
            // error.
            if (currentSocket != null) {
                String text = message.toString();
                b3.d.d("toString(...)", text);
                currentSocket.g(text);
            }
        } catch (Exception ignored) {
        }
    }
}
