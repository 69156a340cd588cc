package com.cyverex.gameapi.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyverex.gameapi.GameAPI;
import com.sobot.chat.SobotApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the chat SDK's unread-count broadcast (action "sobot_unreadCountBrocast") and passes
 * the count to the game as action 9041: {"code":0,"data":{"unreadnum":N}}.
 */
public class ShareSobotReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int unread = intent.getIntExtra(SobotApi.UNREAD_COUNT_EXTRA, 0);
        Log.d("ShareSobotReceiver", "unread count: " + unread);

        JSONObject data = new JSONObject();
        try {
            data.put("unreadnum", unread);
        } catch (JSONException e) {
        }
        GameAPI.outputResponse(9041, GameAPI.formatCppData(0, data), null);
    }
}
