/*
 * Asks the server to send an SMS verify code to a mobile number and reports its answer to an
 * NPInfoListener on the main thread: 0 when a code was sent, 21 when one was sent moments ago and
 * is still valid, another code with the server's message when the number is refused, and -1 with
 * the network error text when the request fails.
 */
package com.netease.npsdk.usercenter.protocol;

import android.content.Context;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.ResourceUtils;

public class VerifyCodeProtocol {

    private static final VerifyCodeProtocol sInstance = new VerifyCodeProtocol();

    public static VerifyCodeProtocol instance() {
        return sInstance;
    }

    public void getVerifyCode(final Context ctx, int type, String mobile, String extra,
                              final NPInfoListener listener) {
        IPW w = new IPW();
        w.writeU16(type);
        w.writeUTF8WithULEB128Length(mobile);
        w.writeUTF8WithULEB128Length(extra);
        new ComReq().request(ctx, 1, true, w, NPSdkProtocol.VERIFY_CODE_REQ,
                NPSdkProtocol.VERIFY_CODE_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean ok, IPR reader, String err) {
                        if (ok) {
                            int result = reader.readU16();
                            listener.onCallBack(result, reader.readUTF8AsStringWithULEB128Length());
                        } else {
                            listener.onCallBack(-1, ResourceUtils.getString(ctx, "toastmsg_network_error"));
                        }
                    }
                });
    }
}
