/*
 * Splits a received message into its chunks (U16 id, U32 payload length, payload; see
 * NPSdkProtocol) and hands each payload whose id has a registered ChunkParser to that parser,
 * collecting the results in a ProtocolData. Chunks without a parser are skipped by their length.
 * A chunk header or payload that runs past the end of the message, or a payload its parser cannot
 * read, fails the whole parse with ProtocolException.
 */
package com.netease.npsdk.protocol;

import com.netease.npsdk.utils.IPR;

import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

public class ProtocolParser {

    /** Reads one chunk payload; the reader covers exactly that payload. */
    public interface ChunkParser {
        Object parse(IPR reader) throws ProtocolException;
    }

    private final Map<Integer, ChunkParser> mParsers = new HashMap<Integer, ChunkParser>();

    public void addChunkParser(int id, ChunkParser parser) {
        mParsers.put(id, parser);
    }

    public ProtocolData parse(byte[] message) throws ProtocolException {
        ProtocolData data = new ProtocolData();
        IPR reader = new IPR(message);
        try {
            while (reader.remaining() > 0) {
                int id = reader.readU16();
                long length = reader.readU32();
                int start = message.length - reader.remaining();
                if (length > reader.remaining()) {
                    throw new ProtocolException("chunk " + id + " needs " + length + " bytes, "
                            + reader.remaining() + " left");
                }
                ChunkParser parser = mParsers.get(id);
                if (parser != null) {
                    data.put(id, parser.parse(new IPR(message, start, start + (int) length)));
                }
                reader.readBytes((int) length);
            }
        } catch (RuntimeException e) {
            // A truncated header, a short payload or a bad ULEB128 inside a chunk parser.
            ProtocolException failure = new ProtocolException("malformed message: " + e);
            failure.initCause(e);
            throw failure;
        }
        return data;
    }
}
