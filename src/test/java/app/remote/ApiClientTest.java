/*
 * ApiClient against a local HTTP server: getJson and postJson send the device id, the bearer token
 * and (POST) the JSON body with its content type, and a non-2xx answer becomes an
 * IllegalStateException carrying the server's detail.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest {
    private HttpServer server;
    /**
     * Holds what the handler saw in the most recent request. Each request overwrites it, and each
     * test reads it only after its single call.
     */
    private final Map<String, String> seen = new HashMap<>();
    private ApiClient api;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().toString());
            // getFirst returns null for an absent header, which lets tests assert that a header
            // was not sent.
            for (String name : new String[] {"X-Device-Id", "Authorization", "Content-Type", "X-Session-Token"}) {
                seen.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the path /denied gets a 403 answer with a detail message; every other path gets
            // 200 with {"ok":true}.
            boolean denied = exchange.getRequestURI().getPath().equals("/denied");
            byte[] answer = (denied ? "{\"detail\":\"Mã VIP không hợp lệ\"}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            // The length must be the UTF-8 byte count of the answer, not its character count,
            // because the detail text has multi-byte letters.
            exchange.sendResponseHeaders(denied ? 403 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        api = new ApiClient("http://127.0.0.1:" + server.getAddress().getPort(), (Function0<String>) () -> " dev-1 ");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getJsonSendsDeviceIdAndBearer() {
        JSONObject json = ApiClient.getJson(api, "/api/auth/me", "tok", null, 4);
        assertEquals(true, json.optBoolean("ok"));
        assertEquals("GET", seen.get("method"));
        assertEquals("/api/auth/me", seen.get("path"));
        assertEquals("dev-1", seen.get("X-Device-Id"));
        assertEquals("Bearer tok", seen.get("Authorization"));
    }

    @Test
    public void postJsonSendsJsonBody() throws Exception {
        JSONObject body = new JSONObject().put("vip_code", "TD-Ư1");
        ApiClient.postJson(api, "/api/session/s1/heartbeat", body, null,
                Collections.singletonMap("X-Session-Token", "st"), 4);
        assertEquals("POST", seen.get("method"));
        assertEquals("dev-1", seen.get("X-Device-Id"));
        // A null token means no Authorization header is sent at all.
        assertEquals(null, seen.get("Authorization"));
        // The extra header map is sent next to the device id.
        assertEquals("st", seen.get("X-Session-Token"));
        assertEquals("application/json; charset=utf-8", seen.get("Content-Type"));
        // The non-ASCII code comes back intact, which shows the body is sent as UTF-8, matching
        // the declared charset.
        assertEquals("TD-Ư1", new JSONObject(seen.get("body")).getString("vip_code"));
    }

    @Test
    public void errorBecomesDetail() {
        try {
            // The 403 answer must raise IllegalStateException before fail is reached.
            ApiClient.postJson(api, "/denied", new JSONObject(), "tok", null, 8);
            fail("no exception");
        } catch (IllegalStateException e) {
            // The message is the server's detail field, not the status code.
            assertEquals("Mã VIP không hợp lệ", e.getMessage());
        }
        // The request still carried the token, so the failure is raised only after the answer is
        // read.
        assertEquals("Bearer tok", seen.get("Authorization"));
        // Even an empty JSONObject is sent as "{}", so the body is never empty.
        assertFalse(seen.get("body").isEmpty());
    }
}
