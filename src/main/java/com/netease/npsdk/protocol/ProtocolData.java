/*
 * The chunks that a ProtocolParser read out of one message, by message id; get returns the object
 * the registered chunk parser made, or null when the message held no chunk with that id.
 */
package com.netease.npsdk.protocol;

import java.util.HashMap;
import java.util.Map;

public class ProtocolData {

    private final Map<Integer, Object> mChunks = new HashMap<Integer, Object>();

    void put(int id, Object chunk) {
        mChunks.put(id, chunk);
    }

    public Object get(int id) {
        return mChunks.get(id);
    }
}
