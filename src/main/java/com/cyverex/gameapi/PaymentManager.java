package com.cyverex.gameapi;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

/**
 * Hands purchases to the platform service. While a purchase is being handed over, an exit is
 * refused.
 */
public class PaymentManager {
    private static PaymentManager _instance = null;

    public PlatformService platform;

    private boolean purchasing = false;

    public static PaymentManager instance() {
        if (_instance == null) {
            _instance = new PaymentManager();
        }
        return _instance;
    }

    public String purchase(StoreItem item, ActionListener listener) {
        purchasing = true;
        try {
            return platform.purchase(item, listener);
        } finally {
            purchasing = false;
        }
    }

    /**
     * True when the exit is taken here, because a purchase is being handed to the platform.
     */
    public boolean onExit() {
        return purchasing;
    }
}
