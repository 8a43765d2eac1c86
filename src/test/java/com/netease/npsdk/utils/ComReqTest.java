/*
 * The request/response path ComReq -> local sign-in server -> IHttpListener on the main thread:
 * a first login creates the account and is accepted, a wrong password comes back refused with the
 * server's message, and an HTTP failure reaches the listener as ok=false "networkerror".
 */
package com.netease.npsdk.utils;

import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComReqTest {

    @Before
    public void setUp() {
        NPConst.init(RuntimeEnvironment.getApplication());
        SignInServer.start();
    }

    /** Sends one request through ComReq and returns {ok, reader, err} once the listener ran. */
    public static Object[] call(int reqId, int respId, IPW chunk) {
        final Object[] answer = new Object[3];
        final Thread main = Thread.currentThread();
        new ComReq().request(RuntimeEnvironment.getApplication(), 1, false, chunk, reqId, respId,
                new IHttpListener() {
                    @Override
                    public void response(boolean ok, IPR reader, String err) {
                        assertEquals(main, Thread.currentThread());
                        answer[0] = ok;
                        answer[1] = reader;
                        answer[2] = err;
                    }
                });
        waitFor(() -> answer[0] != null);
        return answer;
    }

    /**
     * Idles the main looper while network threads work, until done holds or about 15 s passed;
     * answers done.
     */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    @Test
    public void loginAcceptedThenWrongPasswordRefused() throws Exception {
        String account = "comreq" + System.nanoTime() + "@example.com";
        Object[] first = call(NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new BoltrendLoginChunkBuilder(account, "secret-1", 3, ""));
        assertEquals(true, first[0]);
        // Read as AutoLoginDialog does: the whole answer through the chunk parser.
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        LoginRespChunk chunk = (LoginRespChunk) parser.parse(((IPR) first[1]).byteArray())
                .get(NPSdkProtocol.LOGIN_RESP);
        assertEquals(0, chunk.result);
        assertEquals(account, chunk.account);
        assertTrue(chunk.userId > 0);
        assertFalse(chunk.sessionId.isEmpty());

        // Read as BoltrendLoginUtils does: straight from the reader ComReq hands over.
        Object[] wrong = call(NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new BoltrendLoginChunkBuilder(account, "secret-2", 3, ""));
        assertEquals(true, wrong[0]);
        IPR reader = (IPR) wrong[1];
        assertNotEquals(0, reader.readU16());
        assertEquals("Wrong account or password", reader.readUTF8AsStringWithULEB128Length());
    }

    @Test
    public void httpFailureIsNetworkError() {
        String base = NPConst.BASE_URL;
        NPConst.BASE_URL = base + "/no-such-service";
        try {
            Object[] answer = call(NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                    new BoltrendLoginChunkBuilder("someone", "pw", 3, ""));
            assertEquals(false, answer[0]);
            assertNull(answer[1]);
            assertEquals("networkerror", answer[2]);
        } finally {
            NPConst.BASE_URL = base;
        }
    }
}
