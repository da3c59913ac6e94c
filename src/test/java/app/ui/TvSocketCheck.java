package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvSocketCheck {
    boolean waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); if (c.getAsBoolean()) return true; Thread.sleep(50); }
        return false;
    }
    @Test
    public void connects() throws Exception {
        stubs.BackendStub stub = stubs.BackendStub.start(0);
        OkHttpClient client = new OkHttpClient();
        TvPairManager m = new TvPairManager(stub.baseUrl(), client);
        final int[] states = new int[3];
        m.startPairing(" abcd ", null, new kotlin.jvm.functions.Function2() {
            public Object invoke(Object a, Object b) { states[((Boolean) a) ? 1 : 0]++; return kotlin.Unit.INSTANCE; }
        });
        assertTrue(waitFor(() -> m.connecting));
        assertTrue(waitFor(() -> states[1] == 1));
        java.util.concurrent.LinkedBlockingQueue<String> got = new java.util.concurrent.LinkedBlockingQueue<>();
        WebSocket tv = client.newWebSocket(new Request.Builder().url(stub.baseUrl().replace("http", "ws") + "/ws/tv-pair/ABCD").build(), new WebSocketListener() {
            public void onMessage(WebSocket w, String t) { got.add(t); }
        });
        Thread.sleep(500);
        m.sendMessage(new JSONObject().put("type", "toggle_play"));
        String msg = got.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("TV got " + msg);
        assertNotNull(msg);
        stub.stop();
        assertTrue(waitFor(() -> !m.connecting));
        assertTrue(waitFor(() -> states[0] >= 1));
        System.out.println("states " + states[0] + " " + states[1]);
        m.disconnect();
    }
}
