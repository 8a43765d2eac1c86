/*
 * The payload of a LOGIN_REQ: login type, account, credential (password, SMS code, guest session
 * or third-party token) and the captcha protect JSON ("" on a first attempt), in that order.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.utils.IPW;

public class BoltrendLoginChunkBuilder extends IPW {

    public BoltrendLoginChunkBuilder(String account, String credential, int type, String protect) {
        writeU16(type);
        writeUTF8WithULEB128Length(account);
        writeUTF8WithULEB128Length(credential);
        writeUTF8WithULEB128Length(protect);
    }
}
