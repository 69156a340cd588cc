package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.ActionListener;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends TankTestSupport {
    @Before
    @After
    public void resetFacebook() throws Exception {
        Session kept = Session.openActiveSessionFromCache(null);
        if (kept != null) {
            kept.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
        Session.setLocalUser("100000000000001", "Local User", "local.user@example.com");
        Session.setFriends(null);
        Field f = FBHelper.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void loginSendsTokenAndUserOnceWithinThreeSeconds() throws Exception {
        usePlatform("googleplay");
        Session.setLocalUser("42", "Ann", "ann@example.com");
        api(20, null);
        idle(0);
        JSONObject data = new JSONObject(received(13).get(0)).getJSONObject("data");
        assertEquals(Session.getActiveSession().getAccessToken(), data.getString("token"));
        assertEquals("42", data.getString("pid"));
        assertEquals("42", data.getString("ext1"));
        assertEquals("ann@example.com", data.getString("ext2"));

        api(20, null);
        idle(0);
        assertEquals(1, received(13).size());
    }

    @Test
    public void logoutClosesSessionAndClearsToken() throws Exception {
        usePlatform("googleplay");
        api(20, null);
        idle(0);
        Session session = Session.getActiveSession();
        api(21, null);
        idle(0);
        assertTrue(session.isClosed());
        assertEquals("", session.getAccessToken());
    }

    @Test
    public void bindSendsUserAndTokenButMemorikiBindsThroughPlatform() throws Exception {
        usePlatform("googleplay");
        Session.setLocalUser("42", "Ann", "ann@example.com");
        api(22, "{\"callbackHandler\":7}");
        idle(0);
        JSONObject out = new JSONObject(received(22).get(0));
        assertEquals("42", out.getString("userid"));
        assertEquals("Ann", out.getString("username"));
        assertEquals(Session.getActiveSession().getAccessToken(), out.getString("accesstoken"));
        assertEquals(7, out.getInt("callbackHandler"));

        final JSONObject[] bound = new JSONObject[1];
        PlatformService service = GameAPI.platformAPI;
        GameAPI.platformAPI = new AndroidYiWanService() {
            @Override
            public String bindAccount(JSONObject data, ActionListener l) {
                bound[0] = data;
                return "";
            }
        };
        try {
            usePlatform("memoriki");
            api(22, "{\"callbackHandler\":8}");
            idle(0);
        } finally {
            GameAPI.platformAPI = service;
        }
        assertEquals(8, bound[0].getInt("callbackHandler"));
        assertEquals(1, received(22).size());
    }

    @Test
    public void feedDialogCompletesAndGameGetsCallbackHandler() throws Exception {
        usePlatform("googleplay");
        api(23, "{\"name\":\"n\",\"link\":\"http://127.0.0.1/x\",\"callbackHandler\":5}");
        idle(0);
        assertTrue(received(23).isEmpty());
        idle(100);
        assertEquals("{\"success\":1,\"callbackHandler\":5}", received(23).get(0));

        List<JSONObject> posted = new ArrayList<>();
        PlatformService service = GameAPI.platformAPI;
        GameAPI.platformAPI = new AndroidYiWanService() {
            @Override
            public String postFeed(JSONObject data, ActionListener l) {
                posted.add(data);
                return "";
            }
        };
        try {
            usePlatform("memoriki");
            api(23, "{\"name\":\"m\",\"callbackHandler\":6}");
            idle(100);
        } finally {
            GameAPI.platformAPI = service;
        }
        assertEquals(6, posted.get(0).getInt("callbackHandler"));
        assertEquals(1, received(23).size());
    }

    @Test
    public void inviteOpensRequestsDialogOnlyWithOpenSessionAndMessage() throws Exception {
        usePlatform("googleplay");
        FBHelper.getInstance().inviteFriend(new JSONObject("{\"message\":\"m\",\"uids\":\"11\"}"));
        tank.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(Session.getActiveSession());
        api(2005, "{}");
        idle(0);
        assertTrue(received(9017).isEmpty());

        api(20, null);
        idle(0);
        api(2005, "{}");
        idle(0);
        assertEquals("[]", new JSONObject(received(9017).get(0)).getJSONObject("data").getString("uid"));

        Thread render = new Thread(() -> {
            try {
                FBHelper.getInstance().inviteFriend(new JSONObject("{\"message\":\"m\",\"uids\":\"11,12\"}"));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        render.start();
        render.join();
        assertEquals(1, received(9017).size());
        idle(0);
        String uids = new JSONObject(received(9017).get(1)).getJSONObject("data").getString("uid");
        assertTrue(uids.equals("[\"11\",\"12\"]") || uids.equals("[\"12\",\"11\"]"));

        FBHelper.getInstance().inviteFriend(new JSONObject("{\"message\":\"\",\"uids\":\"11\"}"));
        idle(0);
        assertEquals(2, received(9017).size());
    }

    @Test
    public void friendsAndOwnInfoGetHttpPicturesAndGifsReplaced() throws Exception {
        usePlatform("googleplay");
        Session.setLocalUser("42", "Ann", "ann@example.com");
        Session.setFriends(new JSONArray("[" + friend("1", "https://p/a.jpg") + ","
                + friend("2", "https://p/b.gif") + "," + friend("3", "https://p/c.GIF?v=1") + "]"));
        api(20, null);
        idle(0);
        String icon = "{\"fields\":\"id,name,picture\",\"defaultIcon\":\"http://d/i.png\"}";
        api(26, icon); // asks for the user_friends permission, then lists
        idle(0);
        JSONArray list = new JSONArray(received(26).get(0));
        assertEquals("http://p/a.jpg", list.getJSONObject(0).getString("picture"));
        assertEquals("http://d/i.png", list.getJSONObject(1).getString("picture"));
        assertEquals("http://d/i.png", list.getJSONObject(2).getString("picture"));

        api(29, "{\"fields\":\"id,name,picture\"}");
        idle(0);
        JSONObject me = new JSONObject(received(29).get(0));
        assertEquals("Ann", me.getString("name"));
        assertEquals("http://graph.facebook.com/42/picture", me.getString("picture"));

        api(26, "{\"fields\":\"id,name,picture\"}");
        idle(0);
        String fallback = new JSONArray(last(received(26))).getJSONObject(1).getString("picture");
        assertTrue(fallback.startsWith("http://fbcdn-profile-a.akamaihd.net/"));

        Session.setFriends(new JSONArray("[{\"id\":\"4\",\"name\":\"F4\",\"picture\":{}}]"));
        api(26, icon);
        idle(0);
        assertEquals("{}", last(received(26)));
        api(21, null);
        idle(0);
        FBHelper.getInstance().getMyInfo2("id,name,picture");
        assertEquals("{}", last(received(29)));
    }

    @Test
    public void socialViewPostsAnswers9016ClosesWith9015AndIsRemovedBy9018() throws Exception {
        usePlatform("androidkunlun");
        String request = "{\"url\":\"http://127.0.0.1/social\",\"param\":{\"a\":\"1\"}}";
        api(2005, request);
        idle(0);
        ShadowPostingWebView posted = Shadow.extract(webView());
        assertEquals("http://127.0.0.1/social", posted.lastPostUrl);
        assertEquals("accessToken=" + Session.getActiveSession().getAccessToken() + "&a=1",
                new String(posted.lastPostData));
        Object page = posted.getJavascriptInterface("RWebView");
        Method callback = page.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(page, "{\"gift\":3}");
        idle(0);
        assertEquals("{\"code\":0,\"data\":{\"gift\":3}}", received(9016).get(0));
        Method close = page.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(page);
        idle(0);
        assertNull(webView());
        assertEquals("{\"code\":0}", received(9015).get(0));

        api(2005, request);
        idle(0);
        assertNotNull(webView());
        api(9018, null);
        idle(0);
        assertNull(webView());
        assertEquals(1, received(9015).size());
    }

    private static String friend(String id, String url) {
        return "{\"id\":\"" + id + "\",\"name\":\"F" + id + "\",\"picture\":{\"data\":{\"url\":\"" + url + "\"}}}";
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private RWebView webView() {
        ViewGroup content = tank.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        View page = top instanceof ViewGroup ? ((ViewGroup) top).getChildAt(0) : null;
        return page instanceof RWebView ? (RWebView) page : null;
    }
}
