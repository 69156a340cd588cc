package com.cyverex.gameapi.module;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyverex.gameapi.R;
import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web view shown over the game. Creating it adds an overlay (the page plus a close button in
 * the top right corner) to the activity. Closing reports 9015 with no data; a page hands data
 * back by calling RWebView.callback(json) from JavaScript, which reports 9016 with that data,
 * and closes the view as the button does by calling RWebView.close().
 */
public class RWebView extends WebView {
    private static final String TAG = "RWebView";

    private final Activity activity;
    private final ActionListener listener;
    private final FrameLayout overlay;
    private final Button closeBtn;

    public RWebView(Activity activity, ActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;

        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), "RWebView");

        float density = activity.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);

        closeBtn = new Button(activity);
        closeBtn.setBackgroundResource(R.drawable.com_ray_close);
        closeBtn.setText("Close");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        btnParams.setMargins(margin, margin, margin, margin);

        overlay = new FrameLayout(activity);
        overlay.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.addView(closeBtn, btnParams);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCloseBtnVisible(boolean visible) {
        closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroy() {
        removeOverlay();
        super.destroy();
    }

    private void close() {
        removeOverlay();
        notifyListener(9015, null);
    }

    private void removeOverlay() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }

    private void notifyListener(int actionType, JSONObject data) {
        if (listener != null) {
            listener.callback(actionType, data);
        }
    }

    /** The object a page sees as "RWebView". JavaScript calls arrive on a background thread. */
    private class JsBridge {
        @JavascriptInterface
        public void callback(String json) {
            final JSONObject data;
            try {
                data = new JSONObject(json);
            } catch (JSONException | NullPointerException e) {
                Log.w(TAG, "callback data is not a JSON object: " + json);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyListener(9016, data);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RWebView.this.close();
                }
            });
        }
    }
}
