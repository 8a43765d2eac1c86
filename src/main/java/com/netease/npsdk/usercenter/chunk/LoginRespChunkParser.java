/*
 * Reads a LOGIN_RESP payload into a LoginRespChunk, in the field order of NPSdkProtocol (the same
 * order BoltrendLoginUtils reads inline); the fields after the message are read only for
 * result 0.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.utils.IPR;

public class LoginRespChunkParser implements ProtocolParser.ChunkParser {

    @Override
    public Object parse(IPR reader) {
        LoginRespChunk chunk = new LoginRespChunk();
        chunk.result = reader.readU16();
        chunk.msg = reader.readUTF8AsStringWithULEB128Length();
        if (chunk.result == 0) {
            chunk.userName = reader.readUTF8AsStringWithULEB128Length();
            chunk.userId = reader.readU64();
            chunk.sessionId = reader.readUTF8AsStringWithULEB128Length();
            chunk.expireAt = reader.readU64();
            chunk.verified = reader.readU16();
            chunk.ticket = reader.readUTF8AsStringWithULEB128Length();
            chunk.account = reader.readUTF8AsStringWithULEB128Length();
            chunk.avatar = reader.readUTF8AsStringWithULEB128Length();
            chunk.adult = reader.readU16();
            chunk.userTag = reader.readUTF8AsStringWithULEB128Length();
            chunk.hasPswd = reader.readU16();
        }
        return chunk;
    }
}
