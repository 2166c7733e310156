/*
 * Passes script text from native code to a game's JavaScript side through reflection, so none of
 * the engine or plugin classes need to be on the compile-time classpath. call_java_script first
 * resolves the engine classes once through lazy_init and caches them in static fields. It then
 * hands the script to each engine whose classes were found. call_capacitor_java_script looks up
 * its target on every call and lets failures escape as unchecked exceptions.
 */
package com.seldavo.sdk.base;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Adpter {
    private static Class<?> laya_conchJNI;
    private static Class<?> cocos_helper;
    private static Class<?> cocos_jsbridge;
    private static String TAG = "Adpter";
    private static boolean inited = false;

    // Runs the script in whichever engine (Cocos or Laya) is present
    public static void call_java_script(String script) {
        // Cocos is tried before Laya, and when both engines' classes load, both run the script;
        // the Cocos run is queued on its GL thread, so it can finish after the Laya call.
        lazy_init();
        try_call_jsb_eval(script);
        try_call_laya_conch(script);
    }

    private static Class<?> get_class(String cls_name) {
        try {
            return Class.forName(cls_name);
        } catch (Exception e) {
            Log.e(TAG, "Can not find class: " + cls_name);
            return null;
        }
    }

    private static synchronized void lazy_init() {
        if (inited) return;
        // The flag is set before the lookups, so a class missing at the first call is never
        // searched for again and its field stays null.
        inited = true;
        laya_conchJNI = get_class("layaair.game.browser.ConchJNI");
        cocos_helper = get_class("org.cocos2dx.lib.Cocos2dxHelper");
        cocos_jsbridge = get_class("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");

    }

    private static void try_call_laya_conch(String script) {
        if (laya_conchJNI != null) {
            try {
                Method method = laya_conchJNI.getMethod("RunJS", String.class);
                // The Class object is passed as the receiver, so RunJS must be a static method;
                // any failure is printed and swallowed.
                method.invoke(laya_conchJNI, script);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void try_call_jsb_eval(final String script) {
        if (cocos_helper != null && cocos_jsbridge != null) {
            try {
                Method method = cocos_helper.getMethod("runOnGLThread", Runnable.class);
                // evalString runs inside this runnable on the thread that runOnGLThread uses, and
                // its exceptions are printed there instead of reaching the caller.
                method.invoke(cocos_helper, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Method evalString = cocos_jsbridge.getMethod("evalString", String.class);
                            evalString.invoke(cocos_jsbridge, script);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void call_capacitor_java_script(String key,String value){
        // Nothing is cached here and lazy_init plays no part, so each call repeats the class and
        // method lookup.
        try {
            Class<?> aClass = Class.forName("com.seldavo.advertise.plugin.AdPluginPlugin");
            Method onDispatchEvent = aClass.getMethod("dispatchEvent",String.class,String.class);
            onDispatchEvent.invoke(aClass,key,value);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
