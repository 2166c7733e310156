package com.ixmerio.candyrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The admob commands and the ads consent at start, through MainActivity and AdPlugin invoke. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Log tags of the two ad types; each show writes one line.
     */
    private static final String REWARDED = "RewardedAd";
    private static final String FREE = "RewardedInterstitialAd";

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static String result(Page page, String funcName, String params) throws Exception {
        // A null event name collects only the call's resolve.
        List<JSObject> resolves = page.invoke("admob", funcName, params, null);
        assertEquals(1, resolves.size());
        return resolves.get(0).getString("result");
    }

    /** The code of the handler callback the engine last received for this handler. */
    private static int callbackCode(int handler) throws Exception {
        Integer code = null;
        for (String msg : logs("Cocos2dxJavascriptJavaBridge")) {
            String prefix = "evalString: androidcallback00(";
            if (!msg.startsWith(prefix)) continue;
            // The callback JSON lies between the prefix and the closing parenthesis.
            JSONObject json = new JSONObject(msg.substring(prefix.length(), msg.length() - 1));
            // Later callbacks overwrite earlier ones, so the last one for this handler wins.
            if (json.getInt("handler") == handler) code = json.getInt("code");
        }
        assertTrue("no callback for handler " + handler, code != null);
        return code;
    }

    /** The consent that the last start reported to InMobi and to Unity. */
    private static String partnerConsent() throws Exception {
        List<String> inMobi = logs("InMobiConsent"), unity = logs("MetaData");
        // The last InMobi line holds the GDPR JSON after a fixed prefix, and gdpr is always "1".
        JSONObject gdpr = new JSONObject(inMobi.get(inMobi.size() - 1).substring("updateGDPRConsent ".length()));
        assertEquals("1", gdpr.getString("gdpr"));
        // Unity's part is the last two MetaData commits, as in "false [commit
        // {gdpr.consent=false}, commit {privacy.consent=false}]".
        return gdpr.getBoolean("gdpr_consent_available") + " " + unity.subList(unity.size() - 2, unity.size());
    }

    @Test
    public void startSendsConsentFlagsInitialisesAdsOnceAndPreloads() throws Exception {
        Page page = new Page();
        // No consent was known before this first start.
        assertEquals(1, logs("InMobiConsent").size());
        assertEquals("false [commit {gdpr.consent=false}, commit {privacy.consent=false}]", partnerConsent());
        // The consent callback and the direct call both try; the SDK starts once.
        assertEquals(List.of("initialized"), logs("MobileAds"));

        // The preloaded rewarded ad plays without any loadVideo.
        assertEquals("{\"success\":true}", result(page, "showVideo", "{}"));
        // Only the show is logged under this tag, not the preload.
        assertEquals(List.of("show YOUR_REWARDED_AD_UNIT_ID"), logs(REWARDED));

        // Consent was gathered, so ads may be requested: the next free video loads after a show.
        result(page, "loadFreeVideo", "{}");
        result(page, "showFreeVideo", "{}");
        result(page, "showFreeVideo", "{}");
        // Two shows play twice after one explicit load.
        assertEquals(2, logs(FREE).size());

        // The next start reports the consent that this one gathered.
        new Page();
        assertEquals("true [commit {gdpr.consent=true}, commit {privacy.consent=true}]", partnerConsent());
    }

    @Test
    public void withoutConsentNoAdIsRequested() throws Exception {
        // The consent update fails: this user has not given consent yet.
        ConsentInformation.failNextUpdate();
        Page page = new Page();
        assertEquals("false [commit {gdpr.consent=false}, commit {privacy.consent=false}]", partnerConsent());
        // Without consent, the Mobile Ads SDK is never initialised.
        assertTrue(logs("MobileAds").isEmpty());

        // events keeps collecting every showVideo event, including those of the later show calls.
        List<JSObject> events = page.invoke("admob", "showVideo", "{}", "showVideo");
        result(page, "loadVideo", "{}");
        result(page, "showVideo", "{}");
        // Both shows fail, even the one after loadVideo, since no ad may be requested.
        assertEquals(2, events.size());
        assertEquals("loading ad video", events.get(1).getString("error"));
        result(page, "loadFreeVideo", "{}");
        result(page, "showFreeVideo", "{}");
        assertTrue(logs(REWARDED).isEmpty());
        assertTrue(logs(FREE).isEmpty());
    }

    @Test
    public void adCommandsPlayLoadAndAnswer() throws Exception {
        Page page = new Page();
        List<JSObject> events = page.invoke("admob", "showVideo", "{}", "showVideo");
        assertEquals(1, events.size());
        assertTrue(events.get(0).getBoolean("success"));

        // The next ad was loaded when the first closed.
        result(page, "showVideo", "{}");
        assertEquals(2, events.size());
        assertTrue(events.get(1).getBoolean("success"));
        assertEquals(2, logs(REWARDED).size());

        assertEquals("{\"success\":true}", result(page, "loadVideo", "{\"handler\":4}"));
        // The load answers through handler 4 with code 0.
        assertEquals(0, callbackCode(4));
        assertEquals("{\"success\":true}", result(page, "loadFreeVideo", "{\"handler\":5}"));
        assertEquals(0, callbackCode(5));
        result(page, "showFreeVideo", "{}");
        assertEquals(List.of("show YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID"), logs(FREE));

        assertEquals("{\"success\":true}", result(page, "setUserId", "{\"game_player_id\":\"p7\"}"));
        for (String name : new String[] {"doLogin", "doLogout", "doPay"}) {
            assertEquals(name, "{\"success\":true}", result(page, name, "{}"));
        }
        // An unknown command resolves with success false instead of throwing.
        assertEquals("{\"success\":false}", result(page, "noSuchCommand", "{}"));
    }

    @Test
    public void showWithNothingLoadedReportsAndStartsALoad() throws Exception {
        // The preload at start finds no fill (and consumes the flag).
        RewardedAd.noFillOnNextLoad();
        Page page = new Page();
        List<JSObject> events = page.invoke("admob", "showVideo", "{}", "showVideo");
        assertEquals(1, events.size());
        assertFalse(events.get(0).getBoolean("success"));
        assertEquals("loading ad video", events.get(0).getString("error"));
        // Nothing played.
        assertTrue(logs(REWARDED).isEmpty());

        // That show started a load, so the next show plays.
        result(page, "showVideo", "{}");
        assertEquals(2, events.size());
        assertTrue(events.get(1).getBoolean("success"));
        assertEquals(1, logs(REWARDED).size());

        // A free video that was never loaded is not shown, and showing starts no load.
        result(page, "showFreeVideo", "{}");
        // Unlike showVideo, showing a free video with none loaded starts no load.
        result(page, "showFreeVideo", "{}");
        assertTrue(logs(FREE).isEmpty());
    }
}
