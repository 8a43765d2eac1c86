/*
 * A stand-in for the sign-in server's avatar endpoint (GET /user/avatars), part of the local
 * SignInServer. Without a query it answers the avatar catalogue as the SDK reads it:
 * {"code":0,"msg":"","data":{"baseUrl":"http://<host>/user/avatars?img=","list":["1",...]}}, the
 * base taken from the request's Host header so the addresses point back at this server. With
 * ?img=N it answers avatar N as a small solid-colour PNG drawn here (no network, no art); an
 * unknown N answers 404. Saving the chosen avatar goes through UPDATE_PROFILE_REQ
 * (SdkProtocolHandler), which keeps it on the account in AccountStore.
 */
package com.netease.npsdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AvatarHandler implements HttpHandler {

    /** The avatars on offer, one colour (RGB) each; avatar N is entry N-1. */
    private static final int[] COLOURS = {0x4A90D9, 0xE26D5C, 0x5CB85C, 0xF0AD4E, 0x9B59B6, 0x34495E};
    private static final int SIZE = 16;

    private final SignInServer mServer;

    public AvatarHandler(SignInServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String img = SignInServer.query(ex).get("img");
        if (img == null) {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= COLOURS.length; i++) {
                list.put(String.valueOf(i));
            }
            try {
                JSONObject data = new JSONObject();
                data.put("baseUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/user/avatars?img=");
                data.put("list", list);
                JSONObject answer = new JSONObject();
                answer.put("code", 0);
                answer.put("msg", "");
                answer.put("data", data);
                mServer.log("avatars: list of " + list.length() + " sent");
                SignInServer.sendJson(ex, answer);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return;
        }
        int n;
        try {
            n = Integer.parseInt(img);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > COLOURS.length) {
            mServer.log("avatars: no avatar " + img);
            SignInServer.send(ex, 404, "text/plain", ("no avatar " + img).getBytes(StandardCharsets.UTF_8));
            return;
        }
        SignInServer.send(ex, 200, "image/png", png(COLOURS[n - 1]));
    }

    /** A SIZE x SIZE PNG filled with one RGB colour. */
    static byte[] png(int rgb) throws IOException {
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        for (int y = 0, p = 0; y < SIZE; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < SIZE; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
