package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * Receives the answer to an action: the action type and its result data.
 */
public interface ActionListener {
    void callback(int actionType, JSONObject res);
}
