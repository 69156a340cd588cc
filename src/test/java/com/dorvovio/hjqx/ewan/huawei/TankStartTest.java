/*
 * Checks that a Tank start takes the platform name and AndroidYiWanService's appId, signKey and
 * packetId from the shipped manifest and assets, and sends the game one 9996 answer. After one
 * pause and resume, exactly one 9003 answer arrives within 2 s and no second one follows in the
 * next 3 s.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;

import com.cyverex.gameapi.GameAPI;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TankStartTest extends TankTestSupport {

    @Test
    public void startsFromTheShippedManifestAndAssets() throws Exception {
        assertEquals("androidewanhuawei", GameAPI.getPlatformName());
        assertEquals("10086", field("appId"));
        assertEquals("tanksignkey", field("signKey"));
        assertEquals("20001", field("packetId"));
        assertEquals(1, received(9996).size());

        idle(1000);
        controller.pause().resume();
        idle(2000);
        assertEquals(1, received(9003).size());
        idle(3000);
        assertEquals(1, received(9003).size());
    }

    /**
     * Reads a private field of the live platform service by reflection; the cast fails if
     * platformAPI isn't an AndroidYiWanService.
     */
    private static Object field(String name) throws Exception {
        Field f = AndroidYiWanService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(GameAPI.platformAPI);
    }
}
