/*
 * Robolectric tests that drive the activity tank through api(code, json) and check what follows:
 * the "SuperSDKStandIn" log lines returned by logs(tag, prefix), the entries received() records
 * under code 9998, started intents and the process state. Code 11 buys an item, code 14 and the
 * back key ask for exit, 9006 turns clicks back on, 9997 forces an update and 9999 quits.
 * GameAPI.tuType and GameAPI.checkIfCanClickRet are static flags shared by every test, so a test
 * that changes one resets it in a finally block before it asserts anything.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.cyverex.gameapi.GameAPI;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class YiWanPurchaseExitTest extends TankTestSupport {
    /**
     * Purchase fields without the enclosing braces, so each test can append itemindex or thirdpay
     * and close the object itself; price is a JSON number while every other field is a string.
     */
    private static final String ITEM = "\"productid\":\"tank_gold_60\",\"price\":6,\"goldnum\":\"60\","
            + "\"zoneid\":\"5\",\"gameid\":\"12\",\"userlv\":\"30\",\"viplv\":\"2\",\"pid\":\"u9\","
            + "\"servertime\":\"1700000000\"";

    @Test
    public void purchaseHandsPriceZoneGoldAndCustomInfoToTheSdkPay() {
        // Code 11 answers with an empty string at once, and the test runs idle(0) before it reads
        // the pay line from the log.
        assertEquals("", api(11, "{" + ITEM + ",\"itemindex\":\"3\"}"));
        idle(0);
        // Worked trace: productNumber is goldnum 60, and customInfo joins with underscores gameid
        // 12, zoneid 5, the literal and, userlv 30, viplv 2, servertime, pid u9, itemindex 3, 0
        // for the absent thirdpay, price 6.0 and a trailing empty field.
        assertEquals(List.of("pay price=6.0 serverId=5 productName=金币 productNumber=60"
                + " customInfo=12_5_and_30_2_1700000000_u9_3_0_6.0_"), logs("SuperSDKStandIn", "pay "));
    }

    @Test
    public void customInfoTakesIndexFromProductIdMarksThirdPayAndScalesPriceForTuType() {
        // Reset in the finally block even if the purchase throws, so later tests see the unscaled
        // price.
        GameAPI.tuType = true;
        try {
            api(11, "{" + ITEM + ",\"thirdpay\":\"1\"}");
            idle(0);
        } finally {
            GameAPI.tuType = false;
        }
        String pay = logs("SuperSDKStandIn", "pay ").get(0);
        // With tuType set, the price 6 handed to the SDK becomes 600.0, a factor of 100.
        assertTrue(pay, pay.startsWith("pay price=600.0 serverId=5 "));
        // The offset 11 is the length of "customInfo=". Field 2 reads 3th instead of and because
        // thirdpay is set, field 7 is 60 taken from the product id tank_gold_60 because itemindex
        // is absent, field 8 is thirdpay 1, and field 9 keeps the unscaled price 6.0.
        String[] info = pay.substring(pay.indexOf("customInfo=") + 11).split("_");
        assertEquals("3th", info[2]);
        assertEquals("60", info[7]);
        assertEquals("1", info[8]);
        assertEquals("6.0", info[9]);
    }

    @Test
    public void backKeyAsksTheGameForItsExitDialog() {
        assertTrue(tank.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, received(9998).size());
        assertEquals(List.of("logout"), logs("SuperSDKStandIn", "logout"));
    }

    @Test
    public void exitIsIgnoredWhileClicksAreOffUntil9006AndNotRefusedAfterAFailedPurchase() {
        // With clicks off, code 14 returns an empty string and neither messages the game nor calls
        // logout. Code 9006 sets the flag back to true.
        GameAPI.checkIfCanClickRet = false;
        try {
            assertEquals("", api(14, ""));
            assertEquals(0, received(9998).size());
            assertEquals(0, logs("SuperSDKStandIn", "logout").size());
            api(9006, null);
            assertTrue(GameAPI.checkIfCanClickRet);
        } finally {
            GameAPI.checkIfCanClickRet = true;
        }
        // goldnum is no number: the purchase throws inside PaymentManager, whose exit gate must reopen.
        assertThrows(NumberFormatException.class, () -> api(11, "{\"price\":6,\"zoneid\":\"5\"}"));
        // After the purchase above threw, exit must still go through, which gives one 9998
        // message.
        api(14, "");
        assertEquals(1, received(9998).size());
    }

    @Test
    public void forceUpdateOpensUpdateUrlOrTheStorePage() {
        api(9997, "{\"updateUrl\":\"https://dl.example.com/tank.apk\"}");
        Intent url = shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://dl.example.com/tank.apk", url.getDataString());
        api(9997, "{}");
        Intent store = shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorvovio.hjqx.ewan.huawei", store.getDataString());
    }

    @Test
    public void quitDestroysTheSdkThenFinishesAndEndsTheProcess() {
        // Turns System.exit into an exception so the test can inspect what quitting did. This
        // needs a JVM that still lets code install a SecurityManager; on Java 18 and later that
        // requires -Djava.security.manager=allow.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            SecurityException e = assertThrows(SecurityException.class, () -> api(9999, null));
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        List<String> log = logs("SuperSDKStandIn", "");
        // The last three SDK log lines must be in this order: collectData with type exitRole, then
        // exit, then onDestroy. The activity is finishing and the process is killed before
        // System.exit(0) is reached.
        List<String> tail = log.subList(log.size() - 3, log.size());
        assertTrue(tail.toString(), tail.get(0).startsWith("collectData type=exitRole "));
        assertEquals(List.of("exit", "onDestroy"), tail.subList(1, 3));
        assertTrue(tank.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Turns System.exit into a SecurityException; allows everything else. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
