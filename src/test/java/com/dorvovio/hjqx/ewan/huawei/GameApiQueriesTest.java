package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyverex.gameapi.module.RWebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GameApiQueriesTest extends TankTestSupport {

    @Test
    public void opensUrlInBrowserOnlyWhenGiven() {
        api(9009, "{\"url\":\"https://example.com/news\"}");
        Intent intent = shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());

        api(9009, "{\"url\":\"\"}");
        assertNull(shadowOf(tank).getNextStartedActivity());
    }

    @Test
    public void showsWebViewOverGameWithCloseButtonOnlyForShowclose1() {
        api(9020, "{\"url\":\"https://example.com/a\",\"showclose\":1}");
        idle(0);
        RWebView web = find(tank.findViewById(android.R.id.content), RWebView.class);
        assertNotNull(web);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        Button close = find((View) web.getParent(), Button.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertNull(find(tank.findViewById(android.R.id.content), RWebView.class));

        api(9020, "{\"url\":\"https://example.com/b\"}");
        idle(0);
        web = find(tank.findViewById(android.R.id.content), RWebView.class);
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, find((View) web.getParent(), Button.class).getVisibility());
    }

    @Test
    public void answersPlatformAndDeviceQueries() {
        ShadowBuild.setBrand("Acme Co");
        ShadowBuild.setModel("X 1");
        ShadowBuild.setVersionRelease("12.1.3");
        assertEquals("androidewanhuawei", api(9001, ""));
        assertEquals("", api(9019, ""));
        assertEquals("Acme Co;!;X 1;!;12.1.3", api(9007, ""));
        assertEquals("AcmeCo__X1__12.1", api(9008, ""));
        ShadowBuild.setVersionRelease("14");
        assertEquals("AcmeCo__X1__14", api(9008, ""));
        assertEquals("35", api(9079, ""));
        assertEquals("1", api(9025, ""));
        assertEquals("10086", api(9011, "{\"key\":\"AppID\",\"valuetype\":\"int\"}"));
        assertEquals("", api(9011, "{\"key\":\"NoSuchKey\",\"valuetype\":\"string\"}"));
        Settings.Secure.putString(tank.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", api(9021, ""));
        assertEquals("", api(4242, "{}"));
    }

    @Test
    public void mapsLocaleToLanguage() {
        Locale saved = Locale.getDefault();
        try {
            String[][] cases = {{"zh_TW", "zh-Hant"}, {"zh_HK", "zh-Hant"}, {"zh_CN", "zh-Hans"},
                    {"zh_SG", "zh-Hans"}, {"de_DE", "de"}, {"fr_FR", "fr"},
                    {"de", "en"}, {"it_IT", "en"}};
            for (String[] c : cases) {
                String[] parts = c[0].split("_");
                Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
                assertEquals(c[0], c[1], api(9014, ""));
            }
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("pt_BR", api(9002, ""));
            Locale.setDefault(new Locale("de"));
            assertEquals("de_", api(9002, ""));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void readsLoadPathAndEncryptionFromConfig() {
        assertEquals("res/release/", api(9023, "{\"iftest\":0}"));
        assertEquals("res/test/", api(9023, "{\"iftest\":1}"));
        assertEquals("", api(9023, "{\"iftest\":2}"));
        assertEquals("", api(9023, "{}"));
        assertEquals("1", api(9030, ""));
    }

    @Test
    public void missingOrQuotedEmptyConfigValuesFallBack() throws Exception {
        useConfig("<config><platform>androidewanhuawei</platform></config>");
        assertEquals("0", api(9030, ""));
        assertEquals("1", api(9025, ""));
        useConfig("<config><rayencrypt>\"\"</rayencrypt></config>");
        assertEquals("0", api(9030, ""));
    }

    @Test
    public void filtersEmojiAndControlCharacters() {
        assertEquals("ab", api(9081, "{\"parms\":{\"value\":\"a\\ud83d\\ude00b\\u0001\"}}"));
        assertNull(api(9081, "{\"parms\":{\"value\":\"\\ud83d\\ude00\\ud83d\\ude02\"}}"));
        assertEquals("plain text\tok", api(9081, "{\"parms\":{\"value\":\"plain text\\tok\"}}"));
    }

    @Test
    public void malformedJsonReportsCode5ToTheGame() {
        assertEquals("androidewanhuawei", api(9001, "{not json"));
        idle(0);
        assertEquals(1, received(10).size());
        assertEquals("{\"code\":5,\"message\":\"\"}", received(10).get(0));
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
