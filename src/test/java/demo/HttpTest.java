/*
 * Runs the HTTP helpers in HttpUtils and NetworkUtil against a JDK HttpServer bound to a free
 * loopback port, started fresh before each test and stopped after it. Each context answers with a
 * fixed body or status, and the /missing and /echo handlers also push a line into requests, so a
 * test can see what reached the server. The shared listener turns every callback into one string
 * on answers. Tests block on these queues for up to ten seconds because the helpers answer on
 * other threads.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltelix.qysdk.utils.HttpUtils;
import com.jaltelix.qysdk.wx.uikit.NetworkUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The HTTP helpers against a small server of the test's own on the loopback address. */
public class HttpTest extends AppTest {
    /**
     * Only compared byte for byte with what reaches the handler, so it need not be a complete,
     * decodable image.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
    private HttpServer server;
    /**
     * Filled on the server's threads and read on the test thread; the blocking queue carries
     * entries across threads and lets poll wait for them.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    /**
     * Encodes each callback as one line, such as "200 body" for a response or "error 404 Not
     * Found" for a failure, so assertions compare plain strings.
     */
    private final HttpUtils.HttpListener listener = new HttpUtils.HttpListener() {
        @Override
        public void onResponse(int code, String responseJson) {
            answers.add(code + " " + responseJson);
        }

        @Override
        public void onError(int code, String error) {
            answers.add("error " + code + " " + error);
        }
    };

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body of
        // unknown length, so the 404 replies go out empty.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; url() reads the
        // chosen host and port back from getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/text", exchange -> reply(exchange, 200, "line one\nline two".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/image", exchange -> reply(exchange, 200, IMAGE));
        // Records the hit before replying, so the handler test can tell the request arrived even
        // though that reply delivers no message.
        server.createContext("/missing", exchange -> {
            requests.add("missing");
            reply(exchange, 404, new byte[0]);
        });
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Records the method and Content-Type, then echoes the raw bytes, so the test sees
            // exactly what was sent, for example the UTF-8 form of the JSON.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            reply(exchange, 200, body);
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    private String nextAnswer() throws InterruptedException {
        // Returns null after ten seconds without an answer, which makes the following assertion
        // fail instead of hanging.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getAsyncJoinsTheLinesOrReportsTheStatus() throws InterruptedException {
        HttpUtils.getAsync(url("/text"), listener);
        // The body has a newline between its two lines but the expected text has none, so getAsync
        // joins the lines it reads without a separator.
        assertEquals("200 line oneline two", nextAnswer());
        HttpUtils.getAsync(url("/missing"), listener);
        // A 404 reaches onError with the status code and the reason phrase.
        assertEquals("error 404 Not Found", nextAnswer());
    }

    @Test
    public void postAsyncSendsTheJsonInUtf8() throws Exception {
        JSONObject data = new JSONObject().put("name", "玩家一").put("score", 42);
        HttpUtils.postAsync(url("/echo"), data, listener);
        // The server echoes the request body, so the reply must equal the JSONObject's text with
        // the non-ASCII name unchanged.
        assertEquals("200 " + data, nextAnswer());
        assertEquals("POST application/json; charset=UTF-8", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void failedRequestsReachOnError() throws Exception {
        HttpUtils.postAsync(url("/missing"), new JSONObject(), listener);
        String answer = nextAnswer();
        assertTrue(answer, answer.startsWith("error 404 "));

        // Binds a loopback socket on a free port and closes it at once, leaving a port with most
        // likely no listener, so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpUtils.getAsync("http://" + server.getAddress().getHostString() + ":" + closedPort + "/", listener);
        answer = nextAnswer();
        // A connection failure reaches onError with code -1 followed by the exception's text.
        assertTrue(answer, answer.startsWith("error -1 java.net.ConnectException"));
    }

    @Test
    public void networkUtilHandsRepliesToTheHandler() throws InterruptedException {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        // The test first waits until the server has seen the 404 request; afterwards the handler
        // must hold only the two successful replies.
        NetworkUtil.sendWxAPI(handler, url("/missing"), 2);
        assertEquals("missing", requests.poll(10, TimeUnit.SECONDS));
        NetworkUtil.sendWxAPI(handler, url("/text"), 4);
        NetworkUtil.getImage(handler, url("/image"), 5);
        // After the two replies arrive, the short sleep and idle give any late message for the 404
        // time to show up before the count is checked.
        waitFor("two replies", () -> messages.size() == 2);
        Thread.sleep(200);
        idle();

        assertEquals("the 404 sends nothing", 2, messages.size());
        for (Message msg : messages) {
            Bundle data = msg.getData();
            assertTrue(msg.what == 4 || msg.what == 5);
            // what 4 carries the text under "result" with its newline kept, unlike getAsync; what
            // 5 carries the raw bytes under "imgdata".
            if (msg.what == 4) {
                assertEquals("line one\nline two", data.getString("result"));
            } else {
                assertArrayEquals(IMAGE, data.getByteArray("imgdata"));
            }
        }
    }
}
