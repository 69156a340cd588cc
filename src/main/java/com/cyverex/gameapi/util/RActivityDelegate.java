package com.cyverex.gameapi.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity events that an RCocos2dxActivity hands on to a helper that needs them.
 */
public interface RActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);
}
