/*
 * HttpUtils against a local HTTP server: a GET gives the body, an HTTP error or a dead port gives
 * null (the callers' "no answer" path), and postRequestNP sends its service path and JSON body.
 */
package com.netease.npsdk.sh.tool;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Runs HttpUtils against an in-process JDK HttpServer, so each answer's body and status are known
 * exactly.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, query and body; /missing answers 404.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads the whole request body before answering, so the echo contains all of it.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            // The echo is "METHOD query body". A GET with no query and no body gives "GET null ",
            // because getQuery returns null.
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answersAndFailures() {
        assertEquals("GET null ", HttpUtils.executeHttpGet(base + "/avatars"));
        // postRequestNP is expected to POST to the given URL with "path=" plus the service path as
        // the query and the JSON as the body.
        assertEquals("POST path=/user/realNameCheck {\"a\":1}",
                HttpUtils.postRequestNP(base + "/bs/account/post", "/user/realNameCheck", "{\"a\":1}"));
        // A 404 status gives null, the same as no answer.
        assertNull(HttpUtils.postRequest(base + "/missing", "{}"));
        // The port is kept before the stop so the next URL points at a closed port.
        int deadPort = server.getAddress().getPort();
        server.stop(0);
        assertNull(HttpUtils.executeHttpGet("http://127.0.0.1:" + deadPort + "/"));
    }
}
