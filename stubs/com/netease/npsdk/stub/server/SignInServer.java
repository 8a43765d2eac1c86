/*
 * A stand-in for the SDK's sign-in server, which is not part of this project: a small HTTP server
 * (com.sun.net.httpserver) that the SDK reaches through the base URL of the manifest meta-data
 * NPSDK_BASE_URL (http://127.0.0.1:18480/), on the host and port named there. It keeps its state
 * in memory (AccountStore: accounts, sessions, tickets, SMS codes) and answers every request from
 * its input and that state.
 *
 * Start: SignInServer.start() - static and idempotent; the program start and the tests call it
 * (after the Android application exists, as it reads the manifest). It returns the running server;
 * SignInServer.get() returns it too. A new Robolectric sandbox (another class loader) that calls
 * start() takes the port over from the previous sandbox's server (and back again), so each sandbox
 * talks to its own state.
 *
 * Endpoints (paths are matched after collapsing repeated slashes):
 *   POST /np/1, /np/2   the SDK's binary protocol (SdkProtocolHandler: login, auto-login, verify
 *                       code, update profile, real-name registration)
 *
 * Other paths the SDK calls (NPConst), served by the handlers of registerEndpoints(): /npl/GameStatus/...
 * (heartbeat), /bs/account/post (real-name check), /user/avatars (avatar list), /web/... (pages).
 * A path nobody serves answers 404 and is logged.
 *
 * Adding an endpoint: write an HttpHandler class in this package (its constructor may take the
 * SignInServer to reach accounts() and log()) and add a line to registerEndpoints() below:
 *       route("/user/avatars", new AvatarHandler(this));
 * A path ending in "/" also takes every path under it; otherwise the path must match exactly.
 * Helpers for handlers: readBody, query, send, sendJson, log. Real-name rules for a JSON check:
 * AccountStore.realNameRefusal / isAdult (check only) and registerRealName (check and store).
 *
 * Reading what the server did: log() lines are printed and kept (log()); the SMS code sent to a
 * number (the phone has no SMS) is SignInServer.get().accounts().verifyCode(mobile).
 */
package com.netease.npsdk.stub.server;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SignInServer {

    /** Manifest meta-data that names the server's base URL. */
    public static final String SETTING = "NPSDK_BASE_URL";
    /** Where the running HttpServer is left for a later class loader to take the port over. */
    private static final String RUNNING_KEY = "com.netease.npsdk.stub.server.SignInServer.running";

    private static SignInServer sInstance;

    private final AccountStore mAccounts = new AccountStore();
    private final Map<String, HttpHandler> mRoutes = new LinkedHashMap<String, HttpHandler>();
    private final List<String> mLog = new ArrayList<String>();
    private HttpServer mHttp;

    private SignInServer() {
        registerEndpoints();
    }

    /** The endpoints, one line each. */
    private void registerEndpoints() {
        route("/np/", new SdkProtocolHandler(this));
        route("/user/avatars", new AvatarHandler(this));
        route("/web/", new WebPagesHandler(this));
        route("/npl/GameStatus/", new CaisHandler(this));
        route("/bs/account/post", mRoutes.get("/npl/GameStatus/"));
    }

    /**
     * Starts the server once, on the host and port of NPSDK_BASE_URL; later calls return it. When
     * another class loader's server took the port meanwhile, this one takes it back, state kept.
     */
    public static synchronized SignInServer start() {
        if (sInstance != null && System.getProperties().get(RUNNING_KEY) == sInstance.mHttp) {
            return sInstance;
        }
        URI base = URI.create(setting());
        if (base.getHost() == null || base.getPort() <= 0) {
            throw new IllegalStateException(SETTING + " names no host and port: " + base);
        }
        SignInServer server = sInstance != null ? sInstance : new SignInServer();
        try {
            server.listen(new InetSocketAddress(InetAddress.getByName(base.getHost()), base.getPort()));
        } catch (IOException e) {
            throw new IllegalStateException("sign-in server stand-in cannot listen on " + base, e);
        }
        server.log("sign-in server stand-in listening on " + base);
        sInstance = server;
        return server;
    }

    /** The running server, or null before start(). */
    public static synchronized SignInServer get() {
        return sInstance;
    }

    /** The play-time endpoints' handler, for its settings. */
    public CaisHandler cais() {
        return (CaisHandler) mRoutes.get("/npl/GameStatus/");
    }

    public AccountStore accounts() {
        return mAccounts;
    }

    /** Adds an endpoint (see the header); a later route for the same path replaces the earlier. */
    public synchronized void route(String path, HttpHandler handler) {
        mRoutes.put(path, handler);
    }

    /** Prints a line and keeps it. */
    public void log(String line) {
        synchronized (mLog) {
            mLog.add(line);
        }
        System.out.println("[SignInServer] " + line);
    }

    /** The lines logged so far. */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<String>(mLog);
        }
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    /** The decoded query parameters of the request URL. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void listen(InetSocketAddress address) throws IOException {
        stopEarlierServer();
        HttpServer http = null;
        for (int attempt = 0; http == null; attempt++) {
            try {
                http = HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt >= 20) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SignInServer");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
        mHttp = http;
        System.getProperties().put(RUNNING_KEY, http);
    }

    /** Stops a server that an earlier class loader (another Robolectric sandbox) left running. */
    private static void stopEarlierServer() {
        Object earlier = System.getProperties().remove(RUNNING_KEY);
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        HttpHandler handler;
        synchronized (this) {
            handler = mRoutes.get(path);
            String best = null;
            if (handler == null) {
                for (String route : mRoutes.keySet()) {
                    if (route.endsWith("/") && path.startsWith(route)
                            && (best == null || route.length() > best.length())) {
                        best = route;
                    }
                }
                handler = best == null ? null : mRoutes.get(best);
            }
        }
        try {
            if (handler == null) {
                log(ex.getRequestMethod() + " " + path + ": no such endpoint");
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException | IOException e) {
            log(ex.getRequestMethod() + " " + path + " failed: " + e);
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    /** The NPSDK_BASE_URL meta-data of the running application's manifest. */
    private static String setting() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no Android application to read " + SETTING + " from", e);
        }
        if (app == null) {
            throw new IllegalStateException("start() needs the Android application to read " + SETTING);
        }
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String url = meta == null ? null : meta.getString(SETTING);
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("the manifest has no " + SETTING + " meta-data");
            }
            return url;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
