package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * One purchase as the game sends it (action 11).
 */
public class StoreItem {
    private final JSONObject data;

    public StoreItem(JSONObject data) {
        this.data = data;
    }

    public String getID() {
        return data.optString("productid");
    }

    public double getTotalPrice() {
        return data.optDouble("price", 0);
    }

    public String getGoldNum() {
        return data.optString("goldnum");
    }

    public String getZoneID() {
        return data.optString("zoneid");
    }

    public String getGameID() {
        return data.optString("gameid");
    }

    public String getUserLv() {
        return data.optString("userlv");
    }

    public String getUserVIPLv() {
        return data.optString("viplv");
    }

    public String getPlatformUID() {
        return data.optString("pid");
    }

    public String itemIndex() {
        return data.optString("itemindex");
    }

    public String getThirdPay() {
        return data.optString("thirdpay");
    }

    public String getServerTimestamp() {
        return data.optString("servertime");
    }
}
