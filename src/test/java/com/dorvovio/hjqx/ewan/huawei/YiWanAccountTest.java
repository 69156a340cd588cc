/*
 * Tests how AndroidYiWanService links Tank to the SDK, observed through log lines under the
 * SuperSDKStandIn tag and through the answers the game receives. It covers lifecycle forwarding,
 * the delayed SDK init that 9082 starts, login (13) before and after init, logout (27) switching
 * account and answering 9010 later, and role events 9024, 9026 and 9029 reported as collectData.
 * initSdk must run before a login is expected to succeed, since login answers code 1 until the
 * service's initFlag is set.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyverex.gameapi.GameAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiWanAccountTest extends TankTestSupport {

    /**
     * The role the game reports on entering; its fields come back as serverId, serverName, roleId,
     * roleName and roleLevel in the collectData lines.
     */
    private static final String ROLE =
            "{\"zoneid\":\"3\",\"zonename\":\"S3\",\"gameid\":\"r77\",\"username\":\"Hero\",\"userlv\":\"12\"}";

    @Test
    public void lifecycleOfTankReachesTheSdk() {
        // Setup has already run create, start and resume, so after pause, stop, restart and resume
        // the expected order repeats onStart and onResume.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("tank.NEW"));
        tank.onActivityResult(7, Activity.RESULT_OK, null);

        List<String> sdk = lines("on");
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onNewIntent", "onActivityResult"), firstWords(sdk));
        assertTrue(sdk.get(8).contains("tank.NEW"));
        // -1 is the value of Activity.RESULT_OK.
        assertEquals("onActivityResult requestCode=7 resultCode=-1", sdk.get(9));
    }

    @Test
    public void loadEndInitialisesTheSdkAfterOneSecondWithTheManifestKeys() throws Exception {
        List<Integer> init = recordInit();
        long start = System.nanoTime();
        api(9082, "{}");
        // Nothing is logged right after 9082, so the init runs later off the calling thread.
        assertTrue(lines("init ").isEmpty());

        waitFor(() -> !init.isEmpty());
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 900);
        // The replaced listener is called exactly once, with type 19.
        assertEquals(List.of(19), init);
        assertEquals(List.of("init appId=10086 signKey=tanksignkey packetid=20001 debugMode=1"),
                lines("init "));

        // without the manifest keys the SDK refuses, and the init listener hears of it
        AndroidYiWanService bare = new AndroidYiWanService();
        // Two classes share this name, and both are built outside Tank, so neither has the keys;
        // each must report type 19 with code 1.
        com.cyverex.android.tank.AndroidYiWanService other = new com.cyverex.android.tank.AndroidYiWanService();
        List<String> failed = new ArrayList<>();
        bare.initListener = other.initListener = (type, res) -> failed.add(type + " " + res.optInt("code"));
        bare.initSDK();
        other.initSDK();
        assertEquals(List.of("19 1", "19 1"), failed);
    }

    @Test
    public void loginFailsBeforeInitAndAnswersTheSdkAccountAfter() throws Exception {
        api(13, "{}");
        // Before init, login answers code 1 and never reaches the SDK.
        assertEquals(List.of("{\"code\":1}"), received(13));
        assertTrue(lines("login").isEmpty());

        initSdk();
        api(13, "{}");
        JSONObject answer = new JSONObject(received(13).get(1));
        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        // The openid the SDK logged at login must be the pid handed to the game, with the EW_
        // prefix given separately as pidPre.
        String openid = lines("login openid=").get(0).substring("login openid=".length());
        assertFalse(openid.isEmpty());
        assertEquals(openid, data.getString("pid"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals("EW_", data.getString("pidPre"));
    }

    @Test
    public void logoutSwitchesAccountAndTellsTheGameHalfASecondLater() throws Exception {
        initSdk();
        api(13, "{}");
        long start = System.nanoTime();
        api(27, "{}");
        // The switch reaches the SDK at once, while the 9010 answer to the game is still held
        // back.
        assertEquals(List.of("switchAccount"), lines("switchAccount"));
        assertTrue(received(9010).isEmpty());

        waitFor(() -> !received(9010).isEmpty());
        // At least 400 ms pass between the 27 call and the 9010 answer, whose data is empty.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 400);
        assertEquals(List.of(""), received(9010));
    }

    @Test
    public void logoutAfterASwitchWaitsForTheGameToReenterWithARole() throws Exception {
        initSdk();
        api(13, "{}");
        api(27, "{}");
        waitFor(() -> !received(9010).isEmpty());

        api(27, "{}");
        // 700 ms is longer than the delay seen above, so a second 9010 would have arrived by now
        // had the repeat logout been acted on.
        Thread.sleep(700);
        idle(0);
        assertEquals(1, lines("switchAccount").size());
        assertEquals(1, received(9010).size());

        // Reporting a role with 9024 makes logout work again, so the next 27 switches account and
        // answers 9010 a second time.
        api(9024, ROLE);
        api(27, "{}");
        waitFor(() -> received(9010).size() == 2);
        assertEquals(2, lines("switchAccount").size());
        assertEquals(2, received(9010).size());
    }

    @Test
    public void roleEventsReachTheSdkWithTheRoleOfTheGame() {
        api(9024, ROLE);
        // 9026 carries only the new level; the other fields come from the role 9024 stored, and
        // 9029 then reports level 13 too.
        api(9026, "{\"userlv\":\"13\"}");
        api(9029, "{}");

        String role = " serverId=3 serverName=S3 roleId=r77 roleName=Hero roleLevel=";
        assertEquals(List.of(
                "collectData type=loginRole" + role + "12 extend=",
                "collectData type=lvUpRole" + role + "13 extend=",
                "collectData type=createRole" + role + "13 extend="), lines("collectData"));
    }

    /** Replaces the listener Tank gave GameAPI.setup with one that records what it gets. */
    private static List<Integer> recordInit() {
        List<Integer> init = Collections.synchronizedList(new ArrayList<>());
        GameAPI.platformAPI.initListener = (type, res) -> init.add(type);
        return init;
    }

    private static void initSdk() throws Exception {
        api(9082, "{}");
        // initFlag is private and read by reflection; waitFor polls it while the delayed init
        // runs, and the assertion after it fails if 5 s pass without it being set.
        Field flag = AndroidYiWanService.class.getDeclaredField("initFlag");
        flag.setAccessible(true);
        waitFor(() -> {
            try {
                return Boolean.TRUE.equals(flag.get(GameAPI.platformAPI));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Boolean.TRUE, flag.get(GameAPI.platformAPI));
    }

    private static List<String> lines(String prefix) {
        // Every SDK call in these tests is checked through the log lines under this tag.
        return logs("SuperSDKStandIn", prefix);
    }

    private static List<String> firstWords(List<String> msgs) {
        List<String> out = new ArrayList<>();
        for (String msg : msgs) {
            // The first word of each line is the SDK callback's name; the rest holds its
            // arguments.
            out.add(msg.split(" ")[0]);
        }
        return out;
    }
}
