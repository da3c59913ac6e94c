/*
 * OkHttp listener of TvPairManager's socket. Socket events arrive on OkHttp's threads, so each one
 * is handed to the manager's main-looper handler as a copy of this class with a mode: 0 the socket
 * opened (marks the manager connected, cancels its pairing timeout and posts PairTask kind 2),
 * 1 a text message (parsed as JSON and given to the manager's callback), 2 the socket closed or
 * failed (TvPairManager.access$onConnectionLost, which reports it and schedules the 4.5 s retry).
 * Events of a socket that is no longer the manager's current one are dropped, so closing the old
 * socket in openSocket or disconnect schedules no retry.
 */
package app.ui;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public final class TvSocketListener extends WebSocketListener implements Runnable {
    public final TvPairManager manager;
    /** -1 for the listener itself, 0-2 for a posted event. */
    public final int mode;
    public final WebSocket webSocket;
    public final JSONObject message;

    public TvSocketListener(TvPairManager manager) {
        this(manager, -1, null, null);
    }

    public TvSocketListener(TvPairManager manager, int mode, WebSocket webSocket, JSONObject message) {
        this.manager = manager;
        this.mode = mode;
        this.webSocket = webSocket;
        this.message = message;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        manager.handler.post(new TvSocketListener(manager, 0, webSocket, null));
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            // Text that is not a JSON object is ignored.
            return;
        }
        manager.handler.post(new TvSocketListener(manager, 1, webSocket, json));
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close so the socket finishes closing and onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        manager.handler.post(new TvSocketListener(manager, 2, webSocket, null));
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        manager.handler.post(new TvSocketListener(manager, 2, webSocket, null));
    }

    @Override
    public final void run() {
        TvPairManager manager = this.manager;
        if (this.webSocket != manager.socket) {
            return;
        }
        switch (this.mode) {
            case 0:
                manager.connecting = true;
                manager.handler.removeCallbacks(manager.timeoutTask);
                manager.handler.post(new PairTask(manager, 2));
                return;
            case 1:
                // The player pairs without a callback and ignores incoming messages.
                if (manager.callback != null) {
                    manager.callback.invoke(this.message);
                }
                return;
            default:
                TvPairManager.access$onConnectionLost(manager);
                return;
        }
    }
}
