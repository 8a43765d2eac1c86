/*
 * Answer of a ComReq request, called on the main thread. ok is true when the server answered with
 * the expected response chunk; reader then stands at that chunk's payload (byteArray gives the
 * whole message). ok is false on a network failure (err "networkerror") or an answer that is not
 * a well-formed message holding that chunk (err "protocolerror"); reader is then null.
 */
package com.netease.npsdk.utils;

public interface IHttpListener {
    void response(boolean ok, IPR reader, String err);
}
