/*
 * Checks the app's start and the SDK layer beneath it under Robolectric, mostly by reading what
 * ShadowLog captured rather than return values. Tests that need loaded plugins build a Page first,
 * which starts MainActivity with a new PluginsManager. The engine-bridge and Kotlin-helper tests
 * run without one. log() joins every message of a tag, one per line, so a single contains check
 * can search all of them.
 */
package com.ixmerio.candyrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seldavo.advertise.plugin.AdPluginPlugin;
import com.seldavo.sdk.base.Adpter;
import com.seldavo.sdk.base.Plugins;
import com.seldavo.sdk.base.PluginsManager;

import java.nio.file.FileSystemException;
import java.util.ArrayList;
import java.util.List;

import kotlin.streams.jdk8.StreamsKtExternalSyntheticApiModelOutline0Kt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start, activity callbacks, PluginsManager, the engine bridge and the Kotlin helpers. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void startHoldsAdPluginAndInitialisesBothSdkPlugins() {
        Page page = new Page();
        assertTrue(page.activity.getBridge().getPlugin("AdPlugin") instanceof AdPluginPlugin);
        // 0xfffff sets the low twenty bits of the type mask, taking in both loaded plugins; their
        // names come back joined by #.
        assertEquals("admob#googlePlay", PluginsManager.getInstance().getPluginNames(0xfffff));
        assertTrue(log("MobileAds").contains("initialized"));
        assertTrue(log("googlePlay").contains("The BillingClient is ready"));
        assertTrue(log("googlePlay").contains("googleplayreview ================== load isSuccessful"));
    }

    @Test
    public void activityCallbacksReachThePlugins() {
        Page page = new Page();
        // Request code 9001 with a cancelled result is passed on to googlePlay, which logs the
        // code.
        page.activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertTrue(log("googlePlay").contains("onActivityResult()....9001"));

        // No plugin consumes the back press, so the activity handles it.
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pluginsManagerRoutesByNameAndTypeMask() {
        new Page();
        PluginsManager sdk = PluginsManager.getInstance();
        assertEquals("googlePlay", sdk.getPluginName(1));
        assertEquals("admob", sdk.getPluginNames(128));
        // Type 4 matches no loaded plugin, so the answer is the empty string.
        assertEquals("", sdk.getPluginNames(4));

        // The command goes only to plugins matching type 128, which is why googlePlay never logs
        // setUserId.
        sdk.invokeWithType(128, "setUserId", "{\"user_id\":\"u7\"}");
        assertTrue(log("admob").contains("AdMobSdk user_idu7"));
        assertFalse(log("googlePlay").contains("setUserId"));

        // An unknown plugin name answers the empty string, the same answer a throwing plugin
        // gives.
        assertEquals("", sdk.invokePlugin("nobody", "doLogin", "{}"));
        // Malformed data reaches the plugin as null; googlePlay then throws, which answers "".
        assertEquals("{\"success\":true}", sdk.invokePlugin("admob", "setUserId", "not json"));
        // admob logs that its params are null yet still answers success.
        assertTrue(log("admob").contains("AdMobSdk params is null"));
        assertEquals("", sdk.invokePlugin("googlePlay", "isSignedIn", "not json"));

        // Splash calls address the "local" plugin, which this app does not load.
        sdk.setSplashTips(new String[]{"a", "b"});
        sdk.setSplashTips(new String[0]);
        String manager = log("PluginsManager");
        // Tips are sent as a JSON array under the key tips; an empty array is still sent, and each
        // log line ends with a space.
        assertTrue(manager.contains("invokePlugin local setTips {\"tips\":[\"a\",\"b\"]} "));
        assertTrue(manager.contains("invokePlugin local setTips {\"tips\":[]} "));
    }

    /** A plugin of the app's kind, to reach the base class's script calls. */
    static class EnginePlugin extends Plugins {
        EnginePlugin() {
            super("engine", 1);
        }

        void send() throws Exception {
            notifyJavascript("login", "ok", "{}");
            callbackByFunc("onPay", new JSONObject("{\"a\":1}"));
            _handlerCallback(new JSONObject("{\"handler\":2}"), 0, "done");
            // A handler of 0, a missing handler key and a null object each send no script.
            _handlerCallback(new JSONObject("{\"handler\":0}"), 0, "none");
            _handlerCallback(new JSONObject("{}"), 0, "none");
            _handlerCallback(null, 0, "none");
        }
    }

    @Test
    public void engineBridgeRunsScriptsInCocosAndLaya() throws Exception {
        // One call reaches both engines, logging under the Cocos tag and the Laya tag.
        Adpter.call_java_script("ping()");
        assertTrue(log("Cocos2dxJavascriptJavaBridge").contains("evalString: ping()"));
        assertTrue(log("ConchJNI").contains("RunJS: ping()"));

        new EnginePlugin().send();
        String laya = log("ConchJNI");
        assertTrue(laya.contains("RunJS: onAndroidNotify00(\"login\", \"ok\", {})"));
        assertTrue(laya.contains("RunJS: onPay({\"a\":1})"));
        // The callback object gains a code beside handler, and params carries handler and msg as
        // an escaped JSON string.
        assertTrue(laya.contains("RunJS: androidcallback00({\"handler\":2,\"code\":0,\"params\":\"{\\\"handler\\\":2,\\\"msg\\\":\\\"done\\\"}\"})"));
        // Four scripts in all: ping, the notify, onPay and the handler 2 callback.
        assertEquals(4, ShadowLog.getLogsForTag("ConchJNI").size());
    }

    @Test
    public void kotlinHelpersPassTheirArgumentsOn() {
        List<Class<?>> computed = new ArrayList<>();
        // computeValue records each class it is asked for, so the test can count how often the
        // value is built.
        ClassValue<String> cache = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                computed.add(type);
                return type.getSimpleName();
            }
        };
        assertEquals("String", StreamsKtExternalSyntheticApiModelOutline0Kt.getFromCache(cache, String.class));
        assertSame(cache.get(String.class), StreamsKtExternalSyntheticApiModelOutline0Kt.getFromCache(cache, String.class));
        // Three lookups of String.class built the value once, so getFromCache reads through the
        // ClassValue's cache.
        assertEquals(1, computed.size());

        FileSystemException e = StreamsKtExternalSyntheticApiModelOutline0Kt.newFileSystemException("a", "b", "why");
        // The message is the file, an arrow, the other file, then a colon and the reason.
        assertEquals("a -> b: why", e.getMessage());
        // With a null other file and a null reason, the message is just the file name.
        assertEquals("a", StreamsKtExternalSyntheticApiModelOutline0Kt.newNoSuchFileException("a", null, null).getMessage());
        assertEquals("[x]", StreamsKtExternalSyntheticApiModelOutline0Kt.newStringJoiner(",", "[", "]").add("x").toString());
        // A null delimiter throws NullPointerException, as StringJoiner's constructor does.
        assertThrows(NullPointerException.class,
                () -> StreamsKtExternalSyntheticApiModelOutline0Kt.newStringJoiner(null, "[", "]"));
        assertNotNull(StreamsKtExternalSyntheticApiModelOutline0Kt.newCompletableFuture());
        // Each call gives a new, not yet completed future.
        assertFalse(StreamsKtExternalSyntheticApiModelOutline0Kt.newCompletableFuture().isDone());
    }
}
