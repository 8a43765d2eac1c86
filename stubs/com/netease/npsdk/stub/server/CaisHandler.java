/*
 * A stand-in for the sign-in server's play-time (anti-addiction) and real-name check endpoints,
 * part of the local SignInServer:
 *   POST /npl/GameStatus/authTicket {openId}      -> 200 + data.ticket (kept on the account)
 *   POST /npl/GameStatus/startGame, heartBeat     -> the play-time state of openId:
 *       verified adult -> 140008; a minor or a user without real name -> 200 with data
 *       {playedTime, leftTime, realName} while time is left, 140010 once it is used up,
 *       140009 in the hours closed to them (setting npsdk.stub.closedHours, "from-to", default
 *       22-8, or setClosedHours);
 *       unknown user -> 140005. Played time grows by the wall time between heartbeats.
 *   POST /npl/GameStatus/payCheck {payAmount}     -> 200 + data {age, paidAmount, monthCanPayAmount}
 *   POST /bs/account/post?path=/user/realNameCheck {realName, idCard} -> 200 + data.isAdult, or
 *       the refusal of AccountStore.realNameRefusal as message.
 */
package com.netease.npsdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

public class CaisHandler implements HttpHandler {

    /** Play time allowed to a minor or a user without real name, in milliseconds. */
    public static final long ALLOWED_MILLIS = 60L * 60 * 1000;

    private final SignInServer mServer;
    private final Map<Long, Long> mPlayed = new HashMap<Long, Long>();
    private final Map<Long, Long> mLastBeat = new HashMap<Long, Long>();
    /** Hours closed to minors: from (inclusive) to (exclusive), across midnight when from > to. */
    private int mClosedFrom;
    private int mClosedTo;

    public CaisHandler(SignInServer server) {
        mServer = server;
        String[] hours = System.getProperty("npsdk.stub.closedHours", "22-8").split("-");
        setClosedHours(Integer.parseInt(hours[0].trim()), Integer.parseInt(hours[1].trim()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        JSONObject in;
        try {
            in = new JSONObject(new String(SignInServer.readBody(ex), StandardCharsets.UTF_8));
        } catch (Exception e) {
            in = new JSONObject();
        }
        JSONObject out = new JSONObject();
        try {
            if (path.endsWith("/realNameCheck") || path.startsWith("/bs/account/post")) {
                String refusal = AccountStore.realNameRefusal(in.optString("realName"), in.optString("idCard"));
                if (refusal == null) {
                    out.put("status", 200);
                    out.put("data", new JSONObject().put("isAdult", AccountStore.isAdult(in.optString("idCard")) ? 1 : 0));
                } else {
                    out.put("status", 400);
                    out.put("message", refusal);
                }
            } else if (path.endsWith("/payCheck")) {
                out.put("status", 200);
                out.put("data", new JSONObject().put("age", 18).put("paidAmount", 0.0)
                        .put("monthCanPayAmount", Math.max(0.0, 400.0 - in.optDouble("payAmount", 0))));
            } else {
                AccountStore.Account account = mServer.accounts().byUserId(in.optLong("openId", -1));
                if (account == null) {
                    out.put("status", 140005);
                    out.put("message", "Unknown user");
                } else if (path.endsWith("/authTicket")) {
                    account.ticket = "t" + account.userId + "-" + System.nanoTime();
                    out.put("status", 200);
                    out.put("data", new JSONObject().put("ticket", account.ticket));
                } else {
                    playTime(account, path.endsWith("/startGame"), out);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        mServer.log("cais: " + path + " -> " + out.optInt("status"));
        SignInServer.sendJson(ex, out);
    }

    private synchronized void playTime(AccountStore.Account account, boolean start, JSONObject out) throws Exception {
        if (account.verified && account.adult) {
            out.put("status", 140008);
            out.put("message", "Adult");
            return;
        }
        int hour = LocalTime.now().getHour();
        if (mClosedFrom <= mClosedTo ? hour >= mClosedFrom && hour < mClosedTo : hour >= mClosedFrom || hour < mClosedTo) {
            out.put("status", 140009);
            out.put("message", "Players under 18 may not play at this hour");
            return;
        }
        long now = System.currentTimeMillis();
        long played = mPlayed.containsKey(account.userId) ? mPlayed.get(account.userId) : 0L;
        Long last = mLastBeat.get(account.userId);
        if (!start && last != null) {
            played += now - last;
        }
        mPlayed.put(account.userId, played);
        mLastBeat.put(account.userId, now);
        long left = ALLOWED_MILLIS - played;
        if (left <= 0) {
            out.put("status", 140010);
            out.put("message", "Play time used up");
            return;
        }
        out.put("status", 200);
        out.put("data", new JSONObject().put("playedTime", played).put("leftTime", left).put("realName", account.verified));
    }

    /** Closes the hours from (inclusive) to (exclusive) to minors; equal hours close none. */
    public synchronized void setClosedHours(int from, int to) {
        mClosedFrom = from;
        mClosedTo = to;
    }

    /** Sets the time a user has played (for a run that must reach the limit without waiting). */
    public synchronized void setPlayed(long userId, long millis) {
        mPlayed.put(userId, millis);
    }
}
