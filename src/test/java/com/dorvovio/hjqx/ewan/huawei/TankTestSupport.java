/*
 * Base class for the Robolectric tests here: before each test it clears the recorded game answers,
 * builds and starts Tank through Android's lifecycle, and drains the main looper. Subclasses then
 * call GameAPI.apiCall through api, let posted work run with idle or waitFor, and inspect what the
 * game received, what was logged, or swap in another config. The received list is static and
 * shared with the GL view shadow, so every helper reads the same state.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyverex.gameapi.GameAPI;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;

/** Starts Tank as Android would and watches what the game receives. */
public abstract class TankTestSupport {
    protected ActivityController<Tank> controller;
    protected Tank tank;

    @Before
    public void startTank() {
        // The list is static, so without clearing it answers from an earlier test would be counted
        // in this one.
        ShadowCocos2dxGLSurfaceView.received.clear();
        // setup() takes the activity through create, start, resume and making it visible, as a
        // real launch would.
        controller = Robolectric.buildActivity(Tank.class).setup();
        tank = controller.get();
        // Runs tasks Tank posted during start that are already due, so tests begin from a settled
        // main looper.
        idle(0);
    }

    /** Runs the main looper's tasks due within ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (real time, at most 5 s) for work on other threads, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each round, because callbacks that
        // background threads post to the main thread only run when the looper is drained. After 5
        // s it returns even if done is still false, so callers must assert afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /** The data of each answer the game received under this action type. */
    protected static List<String> received(int actionType) {
        List<String> data = new ArrayList<>();
        // Iterating a synchronizedList needs the list's own lock, since the shadow may add answers
        // from another thread meanwhile.
        synchronized (ShadowCocos2dxGLSurfaceView.received) {
            for (GameAPI.RRunnable r : ShadowCocos2dxGLSurfaceView.received) {
                if (r._actionType == actionType) {
                    data.add(r._dataJSON);
                }
            }
        }
        return data;
    }

    protected static String api(int actionType, String json) {
        // The return value is GameAPI's synchronous answer; answers sent later to the game appear
        // in received instead.
        return GameAPI.apiCall(actionType, json, null);
    }

    /** The messages logged under tag that start with prefix, in order. */
    protected static List<String> logs(String tag, String prefix) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                msgs.add(item.msg);
            }
        }
        return msgs;
    }

    /** Gives GameAPI this config in place of the shipped one, which the next Tank start reads again. */
    protected static void useConfig(String xml) throws Exception {
        Field f = GameAPI.class.getDeclaredField("config");
        f.setAccessible(true);
        // The static config field is replaced by a DOM parsed from the string, so later api calls
        // read it without restarting Tank.
        f.set(null, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))));
    }

    /** Gives GameAPI a config naming this platform, then sets up its helpers as Tank's start does. */
    protected void usePlatform(String name) throws Exception {
        useConfig("<config><platform>" + name + "</platform></config>");
        // The config must name the platform before the helpers are set up from it, so the order of
        // these two calls matters.
        GameAPI.initCustomFunctions(null, tank);
    }
}
