/*
 * Sends a real-name registration (name, ID number, mobile) for the logged-in user as soon as it is
 * made, and reports the server's answer to the listener on the main thread. On success the user
 * is marked verified and the listener gets "1" when the server found the user under age, "0"
 * otherwise; a refusal passes on the server's message, a failed request the network error text.
 */
package com.netease.npsdk.usercenter.protocol;

import android.content.Context;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.ResourceUtils;

public class RealNameRegProtocol {

    public RealNameRegProtocol(final Context ctx, String name, String number, String phone,
                               final NPRealNameRegListener listener) {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(name);
        w.writeUTF8WithULEB128Length(number);
        w.writeUTF8WithULEB128Length(phone);
        new ComReq().request(ctx, 2, true, w, NPSdkProtocol.REAL_NAME_REG_REQ,
                NPSdkProtocol.REAL_NAME_REG_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean ok, IPR reader, String err) {
                        if (!ok) {
                            listener.realNameRegFail(ResourceUtils.getString(ctx, "toastmsg_network_error"));
                            return;
                        }
                        int result = reader.readU16();
                        String msg = reader.readUTF8AsStringWithULEB128Length();
                        if (result != 0) {
                            listener.realNameRegFail(msg);
                            return;
                        }
                        int underAge = reader.readU16();
                        UserInfo.setVerified(1);
                        listener.realNameRegSuccess(String.valueOf(underAge));
                    }
                });
    }
}
