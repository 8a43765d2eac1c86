/*
 * Play-time heartbeat: the query goes ticket -> start game against the local sign-in server
 * and gives the account's play-time status; rules: an adult with real name is not limited,
 * a guest without real name is, the answer is kept for the next query, and the device keeps one
 * account without real name (InCaisCommon).
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.Context;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.stub.server.AccountStore;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.info.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private static HeartBean query() throws InterruptedException {
        final BlockingQueue<HeartBean> answer = new ArrayBlockingQueue<HeartBean>(1);
        HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
            @Override
            public void onResult(HeartBean bean) {
                answer.offer(bean);
            }
        });
        HeartBean bean = answer.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", bean != null);
        return bean;
    }

    @Test
    public void guestIsLimitedAdultIsNot() throws Exception {
        NPConst.init(RuntimeEnvironment.getApplication());
        AccountStore store = SignInServer.start().accounts();
        SignInServer.get().cais().setClosedHours(0, 0); // whatever the hour of the run
        AccountStore.Account guest = store.create("guest" + System.nanoTime(), null, true);
        HeartbeatManager.getInstance().reset();
        UserInfo.setUserId(guest.userId);
        HeartBean bean = query();
        assertEquals(HeartbeatConfig.HEART_CODE_SUCCESS, bean.getStatus());
        assertTrue(bean.getLeftTime() > 0);
        assertTrue(HeartbeatManager.getInstance().isStartGameReqSuccess());
        // Both steps done: the next query answers with the kept bean, no request.
        assertSame(bean, query());

        AccountStore.Account adult = store.create("adult" + System.nanoTime(), "pw", false);
        adult.verified = true;
        adult.adult = true;
        HeartbeatManager.getInstance().reset();
        UserInfo.setUserId(adult.userId);
        assertEquals(HeartbeatConfig.HEART_CODE_ADULT, query().getStatus());
    }

    @Test
    public void unknownUserGetsNoTicket() throws Exception {
        NPConst.init(RuntimeEnvironment.getApplication());
        SignInServer.start();
        HeartbeatManager.getInstance().reset();
        UserInfo.setUserId(987654321L);
        assertEquals(HeartbeatConfig.HEART_CODE_ERR_TICKET, query().getStatus());
        assertFalse(HeartbeatManager.getInstance().isAuthTicketReqSuccess());
    }

    @Test
    public void oneAccountWithoutRealNamePerDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(InCaisCommon.hasNoRealNameUser(ctx));
        InCaisCommon.recordNoRealNameUser(ctx, "11");
        assertTrue(InCaisCommon.hasNoRealNameUser(ctx));
        assertTrue(InCaisCommon.isRecordNoRealNameUser(ctx, "11"));
        assertFalse(InCaisCommon.isRecordNoRealNameUser(ctx, "12"));
        InCaisCommon.recordNoRealNameUser(ctx, "");
        assertFalse(InCaisCommon.hasNoRealNameUser(ctx));
    }
}
