/*
 * WebView shadow whose postUrl only stores the URL and body of the latest call in public fields
 * for tests to read; each call overwrites the previous pair.
 */
package com.dorvovio.hjqx.ewan.huawei;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, which also keeps what was last posted. */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    public String lastPostUrl;
    public byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostData = postData;
    }
}
