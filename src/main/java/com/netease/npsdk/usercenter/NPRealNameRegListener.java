/*
 * Result of a real-name registration request: on success msg holds the server's adult value as
 * text, on failure the server's message.
 */
package com.netease.npsdk.usercenter;

public interface NPRealNameRegListener {

    void realNameRegSuccess(String msg);

    void realNameRegFail(String msg);
}
