/*
 * The payload of an UPDATE_PROFILE_REQ: the new nickname and the new avatar URL; an empty field
 * leaves that part of the profile as it is. The server finds the user by the SESSION chunk.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.utils.IPW;

public class UpdateProfileReqChunk extends IPW {

    public UpdateProfileReqChunk(String nickname, String avatarUrl) {
        writeUTF8WithULEB128Length(nickname);
        writeUTF8WithULEB128Length(avatarUrl);
    }
}
