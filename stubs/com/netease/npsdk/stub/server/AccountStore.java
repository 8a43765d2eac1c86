/*
 * Part of the stand-in for the SDK's sign-in server (see SignInServer): the accounts, sessions,
 * tickets and SMS verify codes it keeps in memory while it runs. All handlers read and
 * change the state through these synchronized methods; an Account is only touched while holding
 * the store's lock (synchronized (store) { ... }) or through the store's methods.
 */
package com.netease.npsdk.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountStore {

    /** A session lives a week; auto-login with it extends it by another week. */
    public static final long SESSION_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /** An SMS code is good for five minutes, and a number gets at most one a minute. */
    public static final long CODE_MILLIS = 5L * 60 * 1000;
    public static final long CODE_RESEND_MILLIS = 60L * 1000;

    /** One user. name is the login name (email, phone, "guest:N", "wx:...", ...). */
    public static class Account {
        public final long userId;
        public final String name;
        public final boolean guest;
        public String password;          // null: no password (SMS, guest, third party)
        public String nickname;
        public String avatar = "";
        public String session;
        public long expireAt;
        public String ticket;
        public int failedLogins;
        public boolean verified;
        public boolean adult;
        public String realName;
        public String idNumber;

        Account(long userId, String name, boolean guest) {
            this.userId = userId;
            this.name = name;
            this.guest = guest;
            this.nickname = guest ? "Guest" + userId : name;
        }
    }

    private static final class SmsCode {
        final String code;
        final long sentAt;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Long, Account> mById = new HashMap<Long, Account>();
    private final Map<String, Account> mByName = new HashMap<String, Account>();
    private final Map<String, SmsCode> mCodes = new HashMap<String, SmsCode>();
    private final List<String> mUsedCaptchas = new ArrayList<String>();
    private long mNextUserId = 10001;

    public synchronized Account byName(String name) {
        return mByName.get(name);
    }

    public synchronized Account byUserId(long userId) {
        return mById.get(userId);
    }

    /** The user whose live session is this one, or null (unknown user, other or expired session). */
    public synchronized Account bySession(long userId, String session) {
        Account account = mById.get(userId);
        if (account == null || account.session == null || !account.session.equals(session)
                || account.expireAt < System.currentTimeMillis()) {
            return null;
        }
        return account;
    }

    /** The user holding this ticket with a live session, or null. */
    public synchronized Account byTicket(String ticket) {
        for (Account account : mById.values()) {
            if (account.ticket != null && account.ticket.equals(ticket)
                    && account.expireAt >= System.currentTimeMillis()) {
                return account;
            }
        }
        return null;
    }

    /** The guest whose last session is this one (expired or not), or null. */
    public synchronized Account guestBySession(String session) {
        for (Account account : mById.values()) {
            if (account.guest && session.equals(account.session)) {
                return account;
            }
        }
        return null;
    }

    /** Creates a user; a guest gets the name "guest:" + its id. */
    public synchronized Account create(String name, String password, boolean guest) {
        long userId = mNextUserId++;
        Account account = new Account(userId, guest ? "guest:" + userId : name, guest);
        account.password = password;
        mById.put(userId, account);
        mByName.put(account.name, account);
        return account;
    }

    /** Gives the user a new session and ticket, valid for SESSION_MILLIS. */
    public synchronized void newSession(Account account) {
        account.session = token();
        account.ticket = token();
        account.expireAt = System.currentTimeMillis() + SESSION_MILLIS;
    }

    /** Issues a six-digit code for the number; null when one was issued less than a minute ago. */
    public synchronized String issueCode(String mobile) {
        long now = System.currentTimeMillis();
        SmsCode last = mCodes.get(mobile);
        if (last != null && now - last.sentAt < CODE_RESEND_MILLIS) {
            return null;
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(mobile, new SmsCode(code, now));
        return code;
    }

    /** The code last issued for the number and still valid (the phone has no SMS: tests read it here). */
    public synchronized String verifyCode(String mobile) {
        SmsCode sms = mCodes.get(mobile);
        return sms == null || System.currentTimeMillis() - sms.sentAt > CODE_MILLIS ? null : sms.code;
    }

    /** True when code is the number's valid code; a matched code is used up. */
    public synchronized boolean useCode(String mobile, String code) {
        String valid = verifyCode(mobile);
        if (valid == null || !valid.equals(code)) {
            return false;
        }
        mCodes.remove(mobile);
        return true;
    }

    /** Records a captcha validate token; false when it was already used once. */
    public synchronized boolean useCaptcha(String validate) {
        if (mUsedCaptchas.contains(validate)) {
            return false;
        }
        mUsedCaptchas.add(validate);
        return true;
    }

    /**
     * Registers the real name of a user: null when it was stored (the user is then verified, and
     * adult by isAdult), else the reason for the refusal (realNameRefusal, or a second registration).
     */
    public synchronized String registerRealName(Account account, String realName, String idNumber) {
        if (account.verified) {
            return "Real name already registered";
        }
        String refusal = realNameRefusal(realName, idNumber);
        if (refusal != null) {
            return refusal;
        }
        account.realName = realName.trim();
        account.idNumber = idNumber.trim().toUpperCase();
        account.verified = true;
        account.adult = isAdult(account.idNumber);
        return null;
    }

    /**
     * Checks a name and resident ID number without storing anything: null when both are valid,
     * else the reason. The number has 18 characters: 17 digits and a check character (ISO 7064
     * MOD 11-2, "X" for 10), with the birth date yyyyMMdd at characters 7-14.
     */
    public static String realNameRefusal(String realName, String idNumber) {
        String name = realName == null ? "" : realName.trim();
        if (name.length() < 2 || name.length() > 30) {
            return "Please enter your real name";
        }
        if (birthDate(idNumber == null ? "" : idNumber.trim().toUpperCase()) == null) {
            return "The ID number is not valid";
        }
        return null;
    }

    /** True when the holder of a valid ID number is 18 or older today. */
    public static boolean isAdult(String idNumber) {
        Calendar adultFrom = birthDate(idNumber.trim().toUpperCase());
        if (adultFrom == null) {
            return false;
        }
        adultFrom.add(Calendar.YEAR, 18);
        return !adultFrom.after(Calendar.getInstance());
    }

    /** The birth date of a well-formed ID number with a correct check character, else null. */
    static Calendar birthDate(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.setLenient(false);
        birth.set(year, month - 1, day);
        try {
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return year < 1900 || birth.after(Calendar.getInstance()) ? null : birth;
    }

    private String token() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
