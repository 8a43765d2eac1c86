/*
 * Part of the stand-in for the SDK's sign-in server (see SignInServer): answers the SDK's binary
 * protocol, POSTed to /np/<service>. A message is a run of chunks (U16 id, U32 length, payload,
 * big-endian; strings are a ULEB128 byte count and UTF-8 bytes). The request holds a SESSION chunk
 * (U64 user id, str session) and one request chunk; the answer is the matching response chunk.
 * This side reads and writes the format with its own code (DataInput/DataOutput), not the SDK's.
 *
 * LOGIN_REQ 0x0101 (type, account, credential, protect) -> LOGIN_RESP 0x0102:
 *   type 1  phone + SMS code: the code last issued for the number, used up on success
 *   type 2, 3, 4  account + password: an unknown account is created with that password; a wrong
 *           password is refused (1002); from the 3rd wrong one on the account wants a captcha
 *           (3109) and takes a login only with a protect JSON {"provider":1,"captchaId","validate"}
 *           never used before (else 3110); a right password clears the count
 *   type 5  guest: credential "" makes a new guest, else it is the guest's last session and
 *           logs that guest in again (an unknown one makes a new guest)
 *   type 7  WeChat: the authorisation code (or the account) names the user
 *   type 11 one-key: credential JSON with ydToken and accessCode; the access code names the user
 * AUTO_LOGIN_REQ 0x0103 (user id, session) -> LOGIN_RESP: a live session logs in, extended a week
 * VERIFY_CODE_REQ 0x0105 (type, mobile, extra) -> VERIFY_CODE_RESP 0x0106: 0 a code was issued
 *   (logged, and readable by SignInServer.get().accounts().verifyCode), 21 one was issued less
 *   than a minute ago, 1 a malformed number
 * UPDATE_PROFILE_REQ 0x0201 (nickname, avatar) -> UPDATE_PROFILE_RESP 0x0202 (U8 result): stores
 *   the non-empty fields for the session's user
 * REAL_NAME_REG_REQ 0x0301 (name, ID number, mobile) -> REAL_NAME_REG_RESP 0x0302: checks and
 *   stores (AccountStore.registerRealName), answers under age 1/0
 */
package com.netease.npsdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SdkProtocolHandler implements HttpHandler {

    static final int SESSION = 0x0001;
    static final int LOGIN_REQ = 0x0101;
    static final int LOGIN_RESP = 0x0102;
    static final int AUTO_LOGIN_REQ = 0x0103;
    static final int VERIFY_CODE_REQ = 0x0105;
    static final int VERIFY_CODE_RESP = 0x0106;
    static final int UPDATE_PROFILE_REQ = 0x0201;
    static final int UPDATE_PROFILE_RESP = 0x0202;
    static final int REAL_NAME_REG_REQ = 0x0301;
    static final int REAL_NAME_REG_RESP = 0x0302;

    /** Wrong passwords after which an account asks for a captcha. */
    static final int CAPTCHA_AFTER = 3;

    private final SignInServer mServer;
    private final AccountStore mStore;

    public SdkProtocolHandler(SignInServer server) {
        mServer = server;
        mStore = server.accounts();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            SignInServer.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] answer;
        try {
            answer = answer(SignInServer.readBody(ex));
        } catch (EOFException | IllegalArgumentException e) {
            mServer.log("np: bad message: " + e);
            SignInServer.send(ex, 400, "text/plain", ("bad message: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        SignInServer.send(ex, 200, "application/octet-stream", answer);
    }

    private byte[] answer(byte[] message) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        long userId = 0;
        String session = "";
        while (in.available() > 0) {
            int id = in.readUnsignedShort();
            long length = in.readInt() & 0xFFFFFFFFL;
            if (length > in.available()) {
                throw new EOFException("chunk " + id + " is cut short");
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
            switch (id) {
                case SESSION:
                    userId = p.readLong();
                    session = str(p);
                    break;
                case LOGIN_REQ:
                    return login(p.readUnsignedShort(), str(p), str(p), str(p));
                case AUTO_LOGIN_REQ:
                    return autoLogin(p.readLong(), str(p));
                case VERIFY_CODE_REQ:
                    return verifyCode(p.readUnsignedShort(), str(p), str(p));
                case UPDATE_PROFILE_REQ:
                    return updateProfile(mStore.bySession(userId, session), str(p), str(p));
                case REAL_NAME_REG_REQ:
                    return realName(mStore.bySession(userId, session), str(p), str(p), str(p));
                default:
                    throw new IllegalArgumentException("unknown request chunk 0x" + Integer.toHexString(id));
            }
        }
        throw new IllegalArgumentException("no request chunk");
    }

    private byte[] login(int type, String account, String credential, String protect) throws IOException {
        mServer.log("np: login type " + type + " account '" + account + "'");
        AccountStore.Account user;
        switch (type) {
            case 1:
                if (account.isEmpty() || !mStore.useCode(account, credential)) {
                    return loginRefused(1004, "The verify code is wrong or has expired");
                }
                user = mStore.byName(account);
                if (user == null) {
                    user = mStore.create(account, null, false);
                }
                break;
            case 2:
            case 3:
            case 4:
                if (account.isEmpty() || credential.isEmpty()) {
                    return loginRefused(1001, "Please enter account and password");
                }
                user = mStore.byName(account);
                if (user == null) {
                    user = mStore.create(account, credential, false);
                    break;
                }
                synchronized (mStore) {
                    if (user.failedLogins >= CAPTCHA_AFTER) {
                        if (protect.isEmpty()) {
                            return loginRefused(3109, "Please complete the captcha");
                        }
                        if (!captchaPassed(protect)) {
                            return loginRefused(3110, "The captcha check failed, please try again");
                        }
                    }
                    if (user.password == null || !user.password.equals(credential)) {
                        user.failedLogins++;
                        return loginRefused(1002, user.password == null
                                ? "This account has no password, please log in with an SMS code"
                                : "Wrong account or password");
                    }
                    user.failedLogins = 0;
                }
                break;
            case 5:
                user = credential.isEmpty() ? null : mStore.guestBySession(credential);
                if (user == null) {
                    user = mStore.create(null, null, true);
                }
                break;
            case 7:
                if (account.isEmpty() && credential.isEmpty()) {
                    return loginRefused(1005, "The WeChat authorisation is missing");
                }
                user = thirdParty("wx:" + (account.isEmpty() ? credential : account));
                break;
            case 11:
                String accessCode;
                try {
                    JSONObject json = new JSONObject(credential);
                    accessCode = json.optString("accessCode");
                    if (json.optString("ydToken").isEmpty()) {
                        accessCode = "";
                    }
                } catch (JSONException e) {
                    accessCode = "";
                }
                if (accessCode.isEmpty()) {
                    return loginRefused(1005, "The one-key login token is not valid");
                }
                user = thirdParty("onekey:" + accessCode);
                break;
            default:
                return loginRefused(1006, "Unsupported login type " + type);
        }
        mStore.newSession(user);
        return loginGranted(user, "Login successful");
    }

    private byte[] autoLogin(long userId, String session) throws IOException {
        AccountStore.Account user = mStore.bySession(userId, session);
        mServer.log("np: auto-login user " + userId + (user == null ? " refused" : " granted"));
        if (user == null) {
            return loginRefused(1003, "Your login has expired, please log in again");
        }
        synchronized (mStore) {
            user.expireAt = System.currentTimeMillis() + AccountStore.SESSION_MILLIS;
        }
        return loginGranted(user, "Login successful");
    }

    private AccountStore.Account thirdParty(String name) {
        synchronized (mStore) {
            AccountStore.Account user = mStore.byName(name);
            return user != null ? user : mStore.create(name, null, false);
        }
    }

    /** A protect JSON from the captcha provider (provider 1) whose validate token is new. */
    private boolean captchaPassed(String protect) {
        try {
            JSONObject json = new JSONObject(protect);
            String validate = json.optString("validate");
            return json.optInt("provider") == 1 && !json.optString("captchaId").isEmpty()
                    && !validate.isEmpty() && mStore.useCaptcha(validate);
        } catch (JSONException e) {
            return false;
        }
    }

    private byte[] loginRefused(int result, String msg) throws IOException {
        mServer.log("np: login refused " + result + " " + msg);
        Writer w = new Writer();
        w.out.writeShort(result);
        w.str(msg);
        return w.chunk(LOGIN_RESP);
    }

    private byte[] loginGranted(AccountStore.Account user, String msg) throws IOException {
        Writer w = new Writer();
        synchronized (mStore) {
            w.out.writeShort(0);
            w.str(msg);
            w.str(user.nickname);
            w.out.writeLong(user.userId);
            w.str(user.session);
            w.out.writeLong(user.expireAt);
            w.out.writeShort(user.verified ? 1 : 0);
            w.str(user.ticket);
            w.str(user.guest ? "" : user.name);
            w.str(user.avatar);
            w.out.writeShort(user.adult ? 1 : 0);
            w.str(String.valueOf(user.userId));
            w.out.writeShort(user.password != null ? 1 : 0);
        }
        mServer.log("np: login granted user " + user.userId + " (" + user.name + ")");
        return w.chunk(LOGIN_RESP);
    }

    private byte[] verifyCode(int type, String mobile, String extra) throws IOException {
        Writer w = new Writer();
        if (!mobile.matches("(\\d{1,4}-)?\\d{5,15}")) {
            w.out.writeShort(1);
            w.str("The mobile number is not valid");
        } else {
            String code = mStore.issueCode(mobile);
            if (code == null) {
                w.out.writeShort(21);
                w.str("A code was sent less than a minute ago");
            } else {
                mServer.log("np: SMS to " + mobile + " (type " + type + "): verify code " + code);
                w.out.writeShort(0);
                w.str("Verify code sent");
            }
        }
        return w.chunk(VERIFY_CODE_RESP);
    }

    private byte[] updateProfile(AccountStore.Account user, String nickname, String avatar) throws IOException {
        Writer w = new Writer();
        if (user == null) {
            w.out.writeByte(1);
            w.str("Please log in again");
        } else if (!avatar.isEmpty() && !avatar.matches("https?://\\S+")) {
            w.out.writeByte(2);
            w.str("The avatar address is not valid");
        } else {
            synchronized (mStore) {
                if (!nickname.isEmpty()) {
                    user.nickname = nickname;
                }
                if (!avatar.isEmpty()) {
                    user.avatar = avatar;
                }
            }
            mServer.log("np: profile of user " + user.userId + " saved (nickname '" + nickname
                    + "', avatar '" + avatar + "')");
            w.out.writeByte(0);
            w.str("Saved");
        }
        return w.chunk(UPDATE_PROFILE_RESP);
    }

    private byte[] realName(AccountStore.Account user, String name, String idNumber, String mobile) throws IOException {
        Writer w = new Writer();
        String refusal = user == null ? "Please log in again" : mStore.registerRealName(user, name, idNumber);
        if (refusal != null) {
            mServer.log("np: real name refused: " + refusal);
            w.out.writeShort(1);
            w.str(refusal);
        } else {
            mServer.log("np: real name of user " + user.userId + " registered, adult " + user.adult);
            w.out.writeShort(0);
            w.str("Real name registered");
            w.out.writeShort(user.adult ? 0 : 1);
        }
        return w.chunk(REAL_NAME_REG_RESP);
    }

    /** Reads a ULEB128 byte count and that many UTF-8 bytes. */
    static String str(DataInputStream in) throws IOException {
        long length = 0;
        int shift = 0;
        int b;
        do {
            if (shift > 28) {
                throw new IllegalArgumentException("string length too long");
            }
            b = in.readUnsignedByte();
            length |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        if (length > in.available()) {
            throw new EOFException("string of " + length + " bytes is cut short");
        }
        byte[] bytes = new byte[(int) length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Builds one response chunk. */
    static final class Writer {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        void str(String value) throws IOException {
            byte[] utf8 = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            int length = utf8.length;
            while (length >= 0x80) {
                out.writeByte((length & 0x7F) | 0x80);
                length >>>= 7;
            }
            out.writeByte(length);
            out.write(utf8);
        }

        byte[] chunk(int id) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            DataOutputStream m = new DataOutputStream(message);
            m.writeShort(id);
            m.writeInt(bytes.size());
            m.write(bytes.toByteArray());
            return message.toByteArray();
        }
    }
}
