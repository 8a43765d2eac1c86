/*
 * Every URL comes from the manifest's NPSDK_BASE_URL, joined without doubled or missing slashes
 * the way the callers append their paths.
 */
package com.netease.npsdk.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NPConstTest {

    @Test
    public void urlsFollowTheManifestSetting() {
        NPConst.init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:18480/bs/account/post", NPConst.BASE_URL + "/bs/account/post");
        assertEquals("http://127.0.0.1:18480/npl/GameStatus/heartBeat", NPConst.NPL_BASE_URL + "GameStatus/heartBeat");
        assertEquals("http://127.0.0.1:18480/user/avatars", NPConst.GET_USER_AVATARS);
        assertEquals("2001", NPConst.APP_ID);
    }
}
