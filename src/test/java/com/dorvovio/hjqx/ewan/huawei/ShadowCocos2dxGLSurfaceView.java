/*
 * Robolectric shadow for Cocos2dxGLSurfaceView that records every GameAPI.RRunnable given to
 * queueEvent in one static list, then still passes each runnable to the real view so the engine
 * runs it. Other runnables are forwarded without being recorded. Tests read the list through
 * TankTestSupport.received, which filters it by action type, and TankTestSupport clears it before
 * each Tank start.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.cyverex.gameapi.GameAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Watches what GameAPI queues for the game, then lets the engine's view run it. */
@Implements(Cocos2dxGLSurfaceView.class)
public class ShadowCocos2dxGLSurfaceView extends ShadowGLSurfaceView {
    /** Each answer the game received: action type and data. */
    public static final List<GameAPI.RRunnable> received = Collections.synchronizedList(new ArrayList<>());

    @RealObject private Cocos2dxGLSurfaceView realView;

    @Implementation
    public void queueEvent(Runnable r) {
        // Only the game's answers are kept; any other runnable the engine queues goes straight
        // through.
        if (r instanceof GameAPI.RRunnable) {
            received.add((GameAPI.RRunnable) r);
        }
        // The @Direct reflector runs the real queueEvent; calling realView.queueEvent directly
        // would land in this shadow again and recurse.
        reflector(ViewReflector.class, realView).queueEvent(r);
    }

    @ForType(Cocos2dxGLSurfaceView.class)
    interface ViewReflector {
        @Direct
        void queueEvent(Runnable r);
    }
}
