/*
 * Part of the stand-in for the SDK's sign-in server (see SignInServer): the web pages that
 * NeWebViewActivity and WebActivity show (GET /web/...) and the small JSON API they post to. The
 * pages are plain HTML whose script calls the SDK's JS bridge (window.npsdk: getConfig,
 * activateAccount, bindAccountComplete, resetPwdComplete, closeView).
 *   /web/register   new account (account + password); bind=1/2 in the query binds instead
 *   /web/bind       binds the logged-in guest or WeChat user to an account with a password
 *   /web/account    sets a new password for the logged-in user (reset password)
 *   /web/help, /web/agreement, /web/privacy, /web/underage, /web/operator/...   text pages
 *   POST /web/api/register {account,password}: keeps the registration under a one-time token and
 *        answers {code:0, activateUrl}; GET /web/activate?token= creates the account
 *   POST /web/api/bind {userId,ticket,account,password}: for a live session of a user without a
 *        password, creates the named account and answers {code:0, user:{userId,account,boundUserId}}
 *   POST /web/api/password {userId,ticket,password}: stores the password for a live session
 * Refusals answer {code:!=0, msg}.
 */
package com.netease.npsdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * handle first collapses repeated slashes in the path. It then parses a POST under /web/api/ as a
 * JSON body and passes it to api; a body that does not parse gets code 400. Every other request is
 * served as a page, and any bind value other than 0 turns the register page into the bind form.
 * Registration takes two steps: api keeps the account and password in mPending under a random UUID
 * token and builds the activation link from the request's Host header, and only a later GET of
 * that link removes the entry and creates the account, so each link works once. checkNew, used by
 * both register and bind, refuses an account that matches neither the e-mail pattern nor 5 to 15
 * digits, a password under 6 characters, a name still waiting in mPending, or a name the store
 * already has. mPending is read and changed only inside blocks synchronized on itself.
 */
public class WebPagesHandler implements HttpHandler {

    private static final String SCRIPT = "<script>"
            + "function cfg(k){try{return window.npsdk?npsdk.getConfig(JSON.stringify({key:k})):''}catch(e){return ''}}"
            + "function auth(){var a=cfg('auth');return a?JSON.parse(a):{}}"
            + "function v(id){return document.getElementById(id).value}"
            + "function msg(t){document.getElementById('msg').textContent=t}"
            + "function post(p,b,done){var x=new XMLHttpRequest();x.open('POST',p);"
            + "x.setRequestHeader('Content-Type','application/json');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.code==0){done(r)}else{msg(r.msg)}};"
            + "x.send(JSON.stringify(b))}"
            + "function register(){post('/web/api/register',{account:v('account'),password:v('password')},"
            + "function(r){npsdk.activateAccount(r.activateUrl)})}"
            + "function bind(){var a=auth();post('/web/api/bind',{userId:a.userId,ticket:a.ticket,account:v('account'),"
            + "password:v('password')},function(r){msg('Account bound');npsdk.bindAccountComplete(JSON.stringify(r.user))})}"
            + "function resetPwd(){var a=auth();post('/web/api/password',{userId:a.userId,ticket:a.ticket,"
            + "password:v('password')},function(r){msg('Password saved');npsdk.resetPwdComplete(1)})}"
            + "</script>";

    private final SignInServer mServer;
    /** Registrations waiting for their activation link: token -> {account, password}. */
    private final Map<String, String[]> mPending = new HashMap<String, String[]>();

    public WebPagesHandler(SignInServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Map<String, String> query = SignInServer.query(ex);
        if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/web/api/")) {
            JSONObject body;
            try {
                body = new JSONObject(new String(SignInServer.readBody(ex), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                SignInServer.sendJson(ex, result(400, "bad request"));
                return;
            }
            SignInServer.sendJson(ex, api(path, body, ex.getRequestHeaders().getFirst("Host")));
            return;
        }
        String bind = query.get("bind");
        boolean binding = bind != null && !"0".equals(bind);
        switch (path) {
            case "/web/register":
                page(ex, binding ? "Bind your account" : "Register", binding ? form("bind()", "Bind") : form("register()", "Register"));
                break;
            case "/web/bind":
                page(ex, "Bind your account", form("bind()", "Bind"));
                break;
            case "/web/account":
                page(ex, "Account", "<p>Account: <b id='acc'></b></p><script>document.getElementById('acc').textContent=cfg('account')</script>"
                        + "<p><input id='password' type='password' placeholder='New password'></p>"
                        + "<p><button onclick='resetPwd()'>Save password</button></p>");
                break;
            case "/web/activate":
                activate(ex, query.get("token"));
                break;
            case "/web/help":
                page(ex, "Help", "<p>Log in with your phone, e-mail, WeChat or as a guest. Bind a guest account to keep it.</p>");
                break;
            default:
                if (path.equals("/web/agreement") || path.equals("/web/privacy") || path.equals("/web/underage")
                        || path.startsWith("/web/operator/")) {
                    page(ex, path.substring(path.lastIndexOf('/') + 1), "<p>The terms of this page apply to the game's accounts.</p>");
                } else {
                    SignInServer.send(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private JSONObject api(String path, JSONObject body, String host) {
        AccountStore store = mServer.accounts();
        String account = body.optString("account").trim();
        String password = body.optString("password");
        switch (path) {
            case "/web/api/register": {
                String refusal = checkNew(store, account, password);
                if (refusal != null) {
                    return result(1, refusal);
                }
                String token = UUID.randomUUID().toString();
                synchronized (mPending) {
                    mPending.put(token, new String[]{account, password});
                }
                mServer.log("web: registration of '" + account + "' waits for activation");
                JSONObject r = result(0, "");
                put(r, "activateUrl", "http://" + host + "/web/activate?token=" + token);
                return r;
            }
            case "/web/api/bind": {
                AccountStore.Account user = store.bySession(body.optLong("userId"), body.optString("ticket"));
                if (user == null) {
                    return result(2, "Please log in again");
                }
                if (user.password != null) {
                    return result(3, "This account is bound already");
                }
                String refusal = checkNew(store, account, password);
                if (refusal != null) {
                    return result(1, refusal);
                }
                AccountStore.Account bound = store.create(account, password, false);
                mServer.log("web: user " + user.userId + " bound to account '" + account + "' (user " + bound.userId + ")");
                JSONObject info = new JSONObject();
                put(info, "userId", bound.userId);
                put(info, "account", account);
                put(info, "boundUserId", user.userId);
                JSONObject r = result(0, "");
                put(r, "user", info);
                return r;
            }
            case "/web/api/password": {
                AccountStore.Account user = store.bySession(body.optLong("userId"), body.optString("ticket"));
                if (user == null) {
                    return result(2, "Please log in again");
                }
                if (password.length() < 6) {
                    return result(1, "The password needs at least 6 characters");
                }
                synchronized (store) {
                    user.password = password;
                    user.failedLogins = 0;
                }
                mServer.log("web: password of user " + user.userId + " set");
                return result(0, "");
            }
            default:
                return result(404, "no such call");
        }
    }

    private String checkNew(AccountStore store, String account, String password) {
        if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|\\d{5,15}")) {
            return "Enter an e-mail address or a phone number";
        }
        if (password.length() < 6) {
            return "The password needs at least 6 characters";
        }
        synchronized (mPending) {
            for (String[] pending : mPending.values()) {
                if (pending[0].equals(account)) {
                    return "This account waits for its activation";
                }
            }
        }
        return store.byName(account) != null ? "This account exists already" : null;
    }

    private void activate(HttpExchange ex, String token) throws IOException {
        String[] pending;
        synchronized (mPending) {
            pending = token == null ? null : mPending.remove(token);
        }
        if (pending == null) {
            SignInServer.send(ex, 404, "text/plain", "unknown or used activation link".getBytes(StandardCharsets.UTF_8));
            return;
        }
        AccountStore.Account account = mServer.accounts().create(pending[0], pending[1], false);
        mServer.log("web: account '" + pending[0] + "' activated (user " + account.userId + ")");
        page(ex, "Activated", "<p>Your account " + escape(pending[0]) + " is active. Log in with it in the game.</p>");
    }

    private static String form(String action, String label) {
        return "<p><input id='account' placeholder='E-mail or phone'></p>"
                + "<p><input id='password' type='password' placeholder='Password'></p>"
                + "<p><button onclick='" + action + "'>" + label + "</button></p>";
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + escape(title) + "</title>"
                + SCRIPT + "</head><body><h3>" + escape(title) + "</h3>" + body
                + "<p id='msg'></p><p><button onclick='npsdk.closeView()'>Close</button></p></body></html>";
        SignInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject result(int code, String msg) {
        JSONObject r = new JSONObject();
        put(r, "code", code);
        put(r, "msg", msg);
        return r;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
