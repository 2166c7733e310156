/*
 * Drives the AdPlugin bridge through Page, which starts MainActivity under Robolectric and gathers
 * each resolve of a call into a list that keeps filling as later events arrive. start() builds a
 * new Page before every test, so no test shares an activity or SDK state with another. Most checks
 * pass through only(), which requires exactly one resolve. A call that never resolves, or a
 * listener that fires twice, therefore fails the test. Listener tests keep the returned list and
 * read its size afterwards to count deliveries.
 */
package com.ixmerio.candyrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.JSObject;
import com.ixmerio.candyrain.offline.javascript.CapacitorHelper;
import com.seldavo.advertise.plugin.AdPluginPlugin;

import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AdPlugin bridge between the page and native code, called from MainActivity as the page does. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    /** The one resolve of a call; fails if the call resolved never or more than once. */
    private static JSObject only(List<JSObject> results) {
        // Uses the list's text as the failure message, so a failure shows every resolve that did
        // arrive.
        assertEquals(results.toString(), 1, results.size());
        return results.get(0);
    }

    private JSObject call(String funcName) {
        // The payload is built by joining strings, so funcName must hold no quote or backslash;
        // pluginName is always Main.
        return only(page.call("AdPlugin", "call", "{\"pluginName\":\"Main\",\"funcName\":\"" + funcName + "\"}"));
    }

    @Test
    public void echoResolvesTheValue() {
        assertEquals("{\"value\":\"hi\"}", only(page.call("AdPlugin", "echo", "{\"value\":\"hi\"}")).toString());
    }

    @Test
    public void invokeResolvesTheSdkResultOrKeepsAListener() throws JSONException {
        String params = "{\"game_player_id\":\"p1\"}";
        // With no eventName the invoke resolves once, echoing pluginName, funcName and params
        // beside the SDK's result string.
        JSObject ret = only(page.invoke("admob", "setUserId", params, null));
        assertEquals("admob", ret.getString("pluginName"));
        assertEquals("setUserId", ret.getString("funcName"));
        assertEquals(params, ret.getString("params"));
        assertEquals("{\"success\":true}", ret.getString("result"));

        // With an eventName: no resolve; the catalog event, and each later one, reach the kept call.
        List<JSObject> catalog = page.invoke("googlePlay", "Purchase.getCatalog", "{}", "Purchase.getCatalog");
        assertFalse(only(catalog).has("funcName"));
        assertTrue(catalog.get(0).getBoolean("success"));
        assertTrue(catalog.get(0).getJSONArray("products").length() > 0);
        // This second getCatalog has no eventName, yet its catalog event still reaches the first
        // call's kept listener, so that list grows to two.
        page.invoke("googlePlay", "Purchase.getCatalog", "{}", null);
        assertEquals(2, catalog.size());

        // The SDK fails on a call with no plugin name: the page's call is rejected and the app goes on.
        JSObject error = only(page.call("AdPlugin", "invoke", "{\"funcName\":\"isSignedIn\",\"params\":\"{}\"}"));
        // The failure still arrives in the results list, as an object whose error.message names
        // the exception the SDK raised.
        assertTrue(error.getJSONObject("error").getString("message").contains("NullPointerException"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void callAnswersTheFixedValues() {
        // The fr-rCA qualifier gives a French (Canada) device locale, reported with an underscore.
        assertEquals("fr_CA", call("Main.getLocale").optString("result"));
        assertEquals("android-206f-4bd9", call("Main.getDeviceId").optString("result"));
        assertEquals("0", call("Main.getHeightOffset").optString("result"));
        assertEquals("android-95598d644694", call("Services.getUserId").optString("result"));
        assertEquals("android-name", call("Services.getUserName").optString("result"));
        // A funcName with no fixed answer still resolves once, but carries no result key.
        JSObject empty = call("Ad.loadAd");
        assertEquals("Main", empty.optString("pluginName"));
        assertEquals("Ad.loadAd", empty.optString("funcName"));
        assertFalse(empty.has("result"));
    }

    @Test
    public void nativeEventsReachThePageListeners() throws JSONException {
        // notifyCapacitorJavascript -> Adpter.call_capacitor_java_script -> dispatchEvent, lenient json.
        List<JSObject> signIn = page.call("AdPlugin", "addListener", "{\"eventName\":\"signIn\"}");
        // The silent login resolves its invoke once and also fires signIn, whose event here
        // reports success false.
        only(page.invoke("googlePlay", "doSilentlyLogin", "{}", null));
        assertFalse(only(signIn).getBoolean("success"));

        List<JSObject> adEvents = page.call("AdPlugin", "addListener", "{\"eventName\":\"onAdEvent\"}");
        ((AdPluginPlugin) page.activity.getBridge().getPlugin("AdPlugin")).javaCallJs();
        assertEquals("{\"value\":\"some value\"}", only(adEvents).toString());
        assertEquals(1, signIn.size());
    }

    @Test
    public void callJavaScriptFiresTheWindowEvent() {
        CapacitorHelper.callJavaScript(page.activity, "{\"value\":\"hi\"}");
        // Runs what is queued on the main looper, so posted work has finished before the WebView's
        // last script is read.
        Page.idle();
        assertEquals("window.Capacitor.triggerEvent(\"onAdEvent\", \"window\", {\"value\":\"hi\"})",
                shadowOf(page.activity.getBridge().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void errorPaths() {
        // An unknown command fails in the plugin; an unknown plugin answers "".
        assertEquals("{\"success\":false}", only(page.invoke("admob", "noSuchFunc", "{}", null)).optString("result"));
        JSObject noPlugin = only(page.invoke("noSuchPlugin", "setUserId", "{}", null));
        assertTrue(noPlugin.has("result"));
        assertEquals("", noPlugin.optString("result"));
        // No funcName, never resolved.
        assertTrue(page.call("AdPlugin", "call", "{\"pluginName\":\"Main\"}").isEmpty());
        // Malformed json throws and reaches no listener.
        List<JSObject> adEvents = page.call("AdPlugin", "addListener", "{\"eventName\":\"onAdEvent\"}");
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> AdPluginPlugin.dispatchEvent("onAdEvent", "{value:"));
        assertTrue(e.getCause() instanceof JSONException);
        assertTrue(adEvents.isEmpty());
    }
}
