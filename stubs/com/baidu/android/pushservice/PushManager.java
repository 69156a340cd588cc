// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager.
// There is no push server: calls are logged and whether push is working is kept.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PushManager {
    private static final String TAG = "BaiduPushStandIn";

    /** Applications on which push is working. */
    private static final Set<Context> working =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Context, Boolean>()));

    /** Starts push; without an api key it logs an error and push stays off. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
        if (apiKey == null || apiKey.isEmpty()) {
            Log.e(TAG, "startWork without api key, push not started");
            return;
        }
        working.add(app(context));
    }

    public static void stopWork(Context context) {
        Log.d(TAG, "stopWork");
        working.remove(app(context));
    }

    public static boolean isPushEnabled(Context context) {
        return working.contains(app(context));
    }

    private static Context app(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
