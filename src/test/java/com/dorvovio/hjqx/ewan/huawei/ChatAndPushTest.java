package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.sobot.chat.SobotApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ChatAndPushTest extends TankTestSupport {

    @Test
    public void customActionGivesDeviceType() {
        ShadowBuild.setModel("Pixel 9 Pro");
        ShadowBuild.setVersionRelease("15");
        assertEquals("Pixel9Pro_15",
                api(9041, "{\"action\":\"customAction\",\"parms\":{\"value\":\"getDeviceType\"}}"));
    }

    @Test
    public void startsChatWithUserOnlyWhenUserIdGiven() {
        api(9044, "{\"action\":\"startZhiChiCustomerService\",\"parms\":{\"nickName\":\"Ann\"}}");
        assertEquals(0, logs("SobotStandIn", "startSobotChat").size());

        api(9044, "{\"action\":\"startZhiChiCustomerService\","
                + "\"parms\":{\"userId\":\"u42\",\"nickName\":\"Ann\"}}");
        assertEquals(List.of("startSobotChat appkey=tankzhichiappkey uid=u42 uname=Ann"),
                logs("SobotStandIn", "startSobotChat"));
    }

    @Test
    public void unreadCountReachesGameByQueryAndBroadcast() {
        assertEquals(List.of("setNotificationFlag flag=true smallIcon=zhichi_small_icon largeIcon=zhichi_icon"),
                logs("SobotStandIn", "setNotificationFlag"));
        String unread = "{\"action\":\"getZhiChiUnreadMessageNum\",\"parms\":{}}";
        assertEquals("0", api(9043, unread));

        SobotApi.receiveMessage(tank);
        idle(0);
        SobotApi.receiveMessage(tank);
        idle(0);
        assertEquals("2", api(9043, unread));
        assertEquals(List.of("{\"code\":0,\"data\":{\"unreadnum\":1}}",
                "{\"code\":0,\"data\":{\"unreadnum\":2}}"), received(9041));
    }

    @Test
    public void pushStartsWithManifestKeyAndStops() {
        api(9500, "");
        assertTrue(PushManager.isPushEnabled(tank));
        assertTrue(logs("BaiduPushStandIn", "startWork").contains("startWork loginType=0 apiKey=tankbdpushapikey"));

        api(9501, "");
        assertFalse(PushManager.isPushEnabled(tank));
    }

    @Test
    public void pushAndChatStayOffWithoutTheirManifestKeys() {
        metaData().remove("BDPush_api_key");
        api(9500, "");
        assertFalse(PushManager.isPushEnabled(tank));
        assertEquals(0, logs("BaiduPushStandIn", "startWork").size());

        metaData().remove("zhichi_appkey");
        tank = Robolectric.buildActivity(Tank.class).setup().get();
        SobotApi.receiveMessage(tank);
        api(9041, "{\"action\":\"startZhiChiCustomerService\","
                + "\"parms\":{\"userId\":\"u42\",\"nickName\":\"Ann\"}}");
        assertEquals(0, logs("SobotStandIn", "startSobotChat").size());
        assertEquals("0", api(9041, "{\"action\":\"getZhiChiUnreadMessageNum\",\"parms\":{}}"));
    }

    private Bundle metaData() {
        return shadowOf(tank.getPackageManager())
                .getInternalMutablePackageInfo(tank.getPackageName()).applicationInfo.metaData;
    }
}
