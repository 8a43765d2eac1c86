/*
 * Message ids of the SDK's binary protocol with the sign-in server. A message is a run of chunks;
 * each chunk is its id (U16), its payload length (U32) and the payload, all big-endian. ComReq
 * sends a SESSION chunk (U64 user id, ULEB128-length UTF-8 session id; 0 and "" before any login)
 * followed by one request chunk; the server answers with the matching response chunk. The
 * payloads, field by field:
 *
 * LOGIN_REQ           U16 login type, str account, str credential, str protect (captcha JSON or "")
 * AUTO_LOGIN_REQ      U64 user id, str session id
 * LOGIN_RESP          U16 result, str message; when result is 0 also: str user name, U64 user id,
 *                     str session id, U64 expire time (ms), U16 verified, str ticket, str account,
 *                     str avatar URL, U16 adult, str user tag, U16 has password
 * VERIFY_CODE_REQ     U16 type, str mobile number, str extra
 * VERIFY_CODE_RESP    U16 result, str message
 * UPDATE_PROFILE_REQ  str nickname ("" keeps it), str avatar URL ("" keeps it)
 * UPDATE_PROFILE_RESP U8 result, str message
 * REAL_NAME_REG_REQ   str real name, str ID number, str mobile number
 * REAL_NAME_REG_RESP  U16 result, str message; when result is 0 also: U16 under age (1 = under 18)
 *
 * (str = ULEB128 byte count, then the UTF-8 bytes.)
 */
package com.netease.npsdk.protocol;

public class NPSdkProtocol {

    public static final int SESSION = 0x0001;

    public static final int LOGIN_REQ = 0x0101;
    public static final int LOGIN_RESP = 0x0102;
    public static final int AUTO_LOGIN_REQ = 0x0103;
    public static final int VERIFY_CODE_REQ = 0x0105;
    public static final int VERIFY_CODE_RESP = 0x0106;

    public static final int UPDATE_PROFILE_REQ = 0x0201;
    public static final int UPDATE_PROFILE_RESP = 0x0202;

    public static final int REAL_NAME_REG_REQ = 0x0301;
    public static final int REAL_NAME_REG_RESP = 0x0302;
}
