/*
 * Checks that, under the platform name androidzhongshouyouru, a feed call (action 23) opens a
 * browser on a vk.com share page that carries the link and name as its url and title query
 * parameters, and that the game's answer to 23 echoes the callbackHandler it sent.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VKTest extends TankTestSupport {
    @Test
    public void feedOpensVKSharePageForTheLinkAndAnswersGame() throws Exception {
        usePlatform("androidzhongshouyouru");
        // The link contains "&", so it must be encoded in the share URL; getQueryParameter
        // returning it whole shows it wasn't split into extra parameters.
        api(23, "{\"name\":\"Tank\",\"link\":\"http://127.0.0.1/play?a=1&b=2\",\"callbackHandler\":4}");
        idle(0);

        Intent intent = shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("vk.com", uri.getHost());
        assertEquals("http://127.0.0.1/play?a=1&b=2", uri.getQueryParameter("url"));
        assertEquals("Tank", uri.getQueryParameter("title"));
        assertEquals(4, new JSONObject(received(23).get(0)).getInt("callbackHandler"));
    }
}
