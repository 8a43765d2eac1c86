/*
 * Callback of the HeartbeatManager requests (auth ticket, start game). onSuccess gets a reply the
 * game may go on with, onFailure a reply the server refused, onError a request that got no usable
 * reply (status -3 for no reply, or one of the HeartbeatConfig *_UNKNOWN_RES_ERROR codes). It runs
 * on the network thread.
 */
package com.netease.npsdk.sh.heartbeat;

public interface HeartHttpCallback<T> {
    void onSuccess(T bean);

    void onFailure(T bean);

    void onError(T bean);
}
