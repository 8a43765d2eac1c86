/*
 * Rules of the wire format: strings carry their UTF-8 byte count (not char count) as ULEB128 and
 * survive the trip through the local sign-in server even past one length byte; integers are
 * unsigned big-endian; the parser skips chunks nobody asked for and refuses a message cut short.
 */
package com.netease.npsdk.protocol;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.utils.ComReqTest;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProtocolException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * One test makes a real round trip through the local SignInServer via ComReqTest.call and
 * re-parses the whole answer; the other two build bytes with IPW by hand and read them with IPR or
 * ProtocolParser, with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolParserTest {

    @Test
    public void longNonAsciiStringsRoundTripThroughServer() throws Exception {
        // NPConst must be initialised before the server starts and before the request builds its
        // URL from BASE_URL.
        NPConst.init(RuntimeEnvironment.getApplication());
        SignInServer.start();
        StringBuilder name = new StringBuilder();
        // 60 rounds give 180 chars but 480 UTF-8 bytes; 480 is over 127, so its ULEB128 length
        // takes two bytes (0xE0 0x03). A writer that counted chars would get this wrong.
        for (int i = 0; i < 60; i++) {
            name.append("玩家é");            // 8 UTF-8 bytes for 3 chars
        }
        // The nanoTime suffix makes the account name different on each run.
        String account = name.append(System.nanoTime()).toString();
        Object[] answer = ComReqTest.call(NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new BoltrendLoginChunkBuilder(account, "pässwörd", 4, ""));
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        // byteArray returns the whole message, not just the payload, so the parser sees every
        // chunk from the first byte.
        LoginRespChunk chunk = (LoginRespChunk) parser.parse(((IPR) answer[1]).byteArray())
                .get(NPSdkProtocol.LOGIN_RESP);
        assertEquals(0, chunk.result);
        assertEquals(account, chunk.account);
        assertEquals(account, chunk.userName);
    }

    @Test
    public void unsignedBigEndianAndUleb128Lengths() {
        IPW w = new IPW();
        w.writeU16(0xFFFF);
        // -2L is the unsigned value 2^64 - 2, all bits set but the lowest; it has to come back bit
        // for bit as -2L.
        w.writeU64(-2L);
        char[] a300 = new char[300];
        Arrays.fill(a300, 'a');
        w.writeUTF8WithULEB128Length(new String(a300));
        // The length bytes start at offset 10: 2 bytes of U16 plus 8 bytes of U64 come first.
        byte[] bytes = w.byteArray();
        // 300 = 0b10_0101100: low 7 bits with the continuation bit, then 2.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02}, Arrays.copyOfRange(bytes, 10, 12));
        IPR r = new IPR(bytes);
        assertEquals(65535, r.readU16());
        assertEquals(-2L, r.readU64());
        assertEquals(300, r.readUTF8AsStringWithULEB128Length().length());
        // 12 + 300 = 312 bytes in all; zero left shows the string read took exactly its 300 bytes.
        assertEquals(0, r.remaining());
    }

    @Test
    public void skipsUnaskedChunksAndRefusesCutMessages() throws Exception {
        IPW payload = new IPW();
        payload.writeU16(1002);
        payload.writeUTF8WithULEB128Length("refused");
        IPW message = new IPW();
        message.writeU16(0x7777);                // a chunk no parser is registered for
        // The declared length 3 is all the parser needs to step over this chunk's payload.
        message.writeU32(3);
        message.writeBytes(new byte[]{1, 2, 3});
        message.writeU16(NPSdkProtocol.LOGIN_RESP);
        message.writeU32(payload.byteArray().length);
        message.writeBytes(payload.byteArray());
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        byte[] whole = message.byteArray();
        LoginRespChunk chunk = (LoginRespChunk) parser.parse(whole).get(NPSdkProtocol.LOGIN_RESP);
        assertEquals(1002, chunk.result);
        assertEquals("refused", chunk.msg);
        try {
            // The LOGIN_RESP chunk declares a 10-byte payload (U16 result, 1 length byte, 7
            // bytes); cutting 2 bytes leaves 8, and the parser must throw instead of returning a
            // short chunk.
            parser.parse(Arrays.copyOf(whole, whole.length - 2));
            fail("a message cut short must not parse");
        } catch (ProtocolException expected) {
        }
    }
}
