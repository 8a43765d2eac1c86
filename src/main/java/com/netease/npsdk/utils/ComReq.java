/*
 * Sends one binary protocol request to the sign-in server and hands the answer to an
 * IHttpListener on the main thread. The body is a SESSION chunk (the current UserInfo user id and
 * session id) followed by the request chunk, framed as NPSdkProtocol describes, and is POSTed to
 * NPConst.BASE_URL + "np/" + server (1 = login service, 2 = user profile service) on the NetworkIO
 * executor. A LoadingDialog covers the wait when showLoading is set and the context is an
 * Activity.
 */
package com.netease.npsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * request does its cheap work on the calling thread (dialog, body, URL, main Handler) and only the
 * HTTP exchange on the NetworkIO executor; the worker turns the reply into a reader through
 * answer, maps each exception to an error word, and posts one Runnable back to the main looper
 * that first dismisses the dialog and then calls the listener. Calls share no state with each
 * other: each one opens its own connection and parser and reads UserInfo once, when the body is
 * built.
 */
public class ComReq {

    private static final int TIMEOUT_MS = 15000;

    public void request(Context ctx, int server, boolean showLoading, IPW chunk, int reqId,
                        final int respId, final IHttpListener listener) {
        // A Dialog needs an activity window, so with an application or service context the request
        // runs without a dialog even when showLoading is true.
        final LoadingDialog loading = showLoading && ctx instanceof Activity
                ? new LoadingDialog((Activity) ctx) : null;
        if (loading != null) {
            loading.show();
        }
        // The body is built before the executor runs, so it carries the user id and session id as
        // they are at call time; a later change in UserInfo does not reach this request.
        final byte[] body = message(reqId, chunk);
        final String url = url(server);
        // The Handler is bound to the main looper whatever thread calls request, so the listener
        // runs on the main thread even for calls made from a background thread.
        final Handler main = new Handler(Looper.getMainLooper());
        LogHelper.log("ComReq: request " + reqId + " -> " + url);
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                IPR reader = null;
                String err = null;
                try {
                    reader = answer(post(url, body), respId);
                } catch (ProtocolException e) {
                    LogHelper.log("ComReq: bad answer to " + url + ": " + e.getMessage());
                    err = "protocolerror";
                } catch (IOException e) {
                    LogHelper.log("ComReq: " + url + " failed: " + e);
                    err = "networkerror";
                }
                final IPR r = reader;
                final String e = err;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            try {
                                loading.dismiss();
                            } catch (RuntimeException ignored) {
                                // the activity went away while the request ran
                            }
                        }
                        // reader is set only when answer returns and err only in a catch, so
                        // exactly one of r and e is non-null and ok is simply r != null.
                        listener.response(r != null, r, e);
                    }
                });
            }
        });
    }

    private static String url(int server) {
        String base = NPConst.BASE_URL;
        return (base.endsWith("/") ? base : base + "/") + "np/" + server;
    }

    private static byte[] message(int reqId, IPW chunk) {
        IPW session = new IPW();
        session.writeU64(UserInfo.getUserId());
        session.writeUTF8WithULEB128Length(UserInfo.getSessionId());
        IPW message = new IPW();
        // The SESSION chunk must come before the request chunk. Each chunk is a U16 id, a U32
        // payload length and the payload, so a request chunk with an empty payload still adds 6
        // bytes.
        frame(message, NPSdkProtocol.SESSION, session.byteArray());
        frame(message, reqId, chunk.byteArray());
        return message.byteArray();
    }

    private static void frame(IPW message, int id, byte[] payload) {
        message.writeU16(id);
        message.writeU32(payload.length);
        message.writeBytes(payload);
    }

    /** A reader at the payload of the respId chunk; ProtocolException when there is none. */
    private static IPR answer(byte[] message, int respId) throws ProtocolException {
        ProtocolParser parser = new ProtocolParser();
        // The chunk parser returns the reader itself, untouched, so the caller gets a reader
        // standing at the first byte of the respId payload.
        parser.addChunkParser(respId, new ProtocolParser.ChunkParser() {
            @Override
            public Object parse(IPR reader) {
                return reader;
            }
        });
        // A message without a respId chunk gives null here; it becomes a ProtocolException so that
        // the worker reports "protocolerror" and never hands the listener a null reader with ok
        // true.
        IPR reader = (IPR) parser.parse(message).get(respId);
        if (reader == null) {
            throw new ProtocolException("no chunk " + respId + " in the answer");
        }
        return reader;
    }

    private static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixing the length sends Content-Length and streams the body instead of buffering it
            // in the connection; it has to be set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            // Every status other than 200, including other 2xx codes, becomes an IOException and
            // so reaches the listener as "networkerror".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toByteArray();
        } finally {
            // disconnect runs on the thrown paths too, so a timeout or bad status still releases
            // the connection.
            conn.disconnect();
        }
    }
}
