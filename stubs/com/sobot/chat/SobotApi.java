// Stand-in for the Sobot customer-service chat SDK class com.sobot.chat.SobotApi.
// There is no chat server: calls are logged, and an incoming message is simulated with
// receiveMessage.
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.sobot.chat.api.model.Information;

import java.util.Map;
import java.util.WeakHashMap;

public class SobotApi {
    /** Int extra of the "sobot_unreadCountBrocast" broadcast: the unread message count. */
    public static final String UNREAD_COUNT_EXTRA = "noReadCount";

    private static final String TAG = "SobotStandIn";
    private static final String UNREAD_ACTION = "sobot_unreadCountBrocast";

    /** Unread count held per application. */
    private static final Map<Context, Integer> unread = new WeakHashMap<>();

    /** Loads both notification icons from the app's resources; a missing one throws. */
    public static void setNotificationFlag(Context context, boolean flag, int smallIcon, int largeIcon) {
        Resources res = context.getResources();
        res.getDrawable(smallIcon, null);
        res.getDrawable(largeIcon, null);
        Log.d(TAG, "setNotificationFlag flag=" + flag + " smallIcon=" + res.getResourceEntryName(smallIcon)
                + " largeIcon=" + res.getResourceEntryName(largeIcon));
    }

    /**
     * The SDK opens its message channel here; this stub only logs, so unread messages come only
     * from receiveMessage.
     */
    public static void initSobotChannel(Context context) {
        Log.d(TAG, "initSobotChannel");
    }

    public static void disSobotChannel(Context context) {
        Log.d(TAG, "disSobotChannel");
    }

    public static void exitSobotChat(Context context) {
        Log.d(TAG, "exitSobotChat");
    }

    /** Opens the chat; the user reads the waiting messages, so the unread count goes to 0. */
    public static void startSobotChat(Context context, Information info) {
        // Unlike the SDK, which launches its chat screen, this only logs the information and sets
        // the unread count to 0.
        if (info == null) {
            Log.d(TAG, "startSobotChat without information");
        } else {
            Log.d(TAG, "startSobotChat appkey=" + info.getAppkey() + " uid=" + info.getUid()
                    + " uname=" + info.getUname());
        }
        synchronized (unread) {
            unread.put(app(context), 0);
        }
    }

    public static int getUnreadMsg(Context context) {
        synchronized (unread) {
            Integer count = unread.get(app(context));
            return count == null ? 0 : count;
        }
    }

    /** Simulates a chat message arriving: one more unread, then the unread-count broadcast. */
    public static void receiveMessage(Context context) {
        int count;
        synchronized (unread) {
            count = getUnreadMsg(context) + 1;
            unread.put(app(context), count);
        }
        Log.d(TAG, "message received, unread=" + count);
        Intent intent = new Intent(UNREAD_ACTION);
        intent.putExtra(UNREAD_COUNT_EXTRA, count);
        context.sendBroadcast(intent);
    }

    private static Context app(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
