/*
 * Defines a Capacitor plugin named AdPlugin with three JavaScript-facing methods, echo, invoke and
 * call, that take a PluginCall. invoke forwards pluginName, funcName and params by reflection to a
 * PluginWrapper.invoke method on the main thread, and keeps calls that carry an eventName open for
 * later events. call answers a fixed set of function names locally and returns every other name
 * without a result. Native code pushes events back to JavaScript through dispatchEvent.
 * dispatchEvent uses the instance the constructor stored in a static field, so an instance must
 * exist before any event is dispatched.
 */
package com.seldavo.advertise.plugin;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;

@CapacitorPlugin(name = "AdPlugin")
public class AdPluginPlugin extends Plugin {

    /**
     * Overwritten by each constructor call, so the latest instance receives dispatchEvent traffic;
     * null until one is constructed.
     */
    private static AdPluginPlugin plugin;

    private AdPlugin implementation = new AdPlugin();

    public AdPluginPlugin() {
        super();
        plugin = this;
    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        // A missing value is logged as the text null and resolved back as null under the same key.
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void invoke(final PluginCall call) {
        // All the work runs on the main thread, including the reflective call, so the wrapper's
        // invoke executes there and the PluginCall is answered from there.
        getBridge().executeOnMainThread(() -> {
            String pluginName = call.getString("pluginName");
            String funcName = call.getString("funcName");
            String params = call.getString("params");
            // Any non-null eventName, even an empty one, marks the call as an event subscription.
            boolean isListener = call.getString("eventName") != null;

            if (isListener)
            {
                // Registers this call as a listener for its eventName before the wrapper is
                // invoked below.
                this.addListener(call);
            }

            // 通过反射 调用 com.seldavo.sdk.sdks.PluginWrapper.invoke 函数
            Class clazz = null;
            Object result = null;
            try {
                clazz = Class.forName("com.seldavo.sdk.sdks.PluginWrapper");
                Method method = clazz.getMethod("invoke", String.class, String.class, String.class);
                // The Class object is passed as the receiver, which is ignored only when the
                // target method is static; the three strings go through as read, nulls included.
                result = method.invoke(clazz, pluginName, funcName, params);
            } catch (ClassNotFoundException e) {
                // Any reflection failure is rethrown unchecked on the main thread, so a missing
                // wrapper class or method ends the app rather than rejecting the call. A failure
                // inside the wrapper rejects the call.
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // The wrapper's own exception is unwrapped, and its toString (class name plus
                // message) becomes the rejection message.
                call.reject(String.valueOf(e.getCause()));
                return;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }

            if (isListener) {
                // Listener calls are left unresolved so they stay registered and can carry future
                // events.
                return;
            }

            JSObject ret = new JSObject();
            ret.put("pluginName", pluginName);
            ret.put("funcName", funcName);
            ret.put("params", params);

            if (result != null)
            {
                // The result is stored with the runtime type the wrapper returned; when it is null
                // the key is left out entirely.
                ret.put("result", result);
            }

            call.resolve(ret);
        });
    }

    /**
     * Joins language and country with an underscore, for example en_US; a locale without a country
     * gives en_. From API 24 the first entry of the user's locale list is used, otherwise the
     * default locale.
     */
    private String getSystemLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        return locale.getLanguage() + "_" + locale.getCountry();
    }

    @PluginMethod
    public void call(final PluginCall call) {
        getBridge().executeOnMainThread(() -> {
            String pluginName = call.getString("pluginName");
            String funcName = call.getString("funcName");
            String params = call.getString("params");

            // A call without funcName is neither resolved nor rejected, so the JavaScript promise
            // stays pending.
            if (funcName == null) return;

            // Names with empty branches, like any unknown name, leave this null, and the response
            // then carries no result key.
            String result = null;

            // 获取设备唯一码
            if(funcName.equals("Main.getDeviceId")) {
                result = "android-206f-4bd9";
            }
            // 获取系统地区
            else if(funcName.equals("Main.getLocale")) {
                result = getSystemLanguage();
            }
            // 加载广告
            else if(funcName.equals("Ad.loadAd")) {

            }
            // 展示广告
            else if(funcName.equals("Ad.showAd")) {

            }
            else if(funcName.equals("Main.openUrl")) {

            }
            else if(funcName.equals("Services.signInSilently")) {

            }
            else if(funcName.equals("Services.signIn")) {

            }
            else if(funcName.equals("Services.isSignedIn")) {

            }
            else if(funcName.equals("Services.signOut")) {

            }
            else if(funcName.equals("Services.getUserId")) {

                result = "android-95598d644694";
            }
            else if(funcName.equals("Services.getUserName")) {

                result = "android-name";
            }
            else if(funcName.equals("Data.loadData")) {

            }
            else if(funcName.equals("Data.saveData")) {

            }
            else if(funcName.equals("Data.flushData")) {

            }
            else if(funcName.equals("Purchase.initializePayments")) {

            }
            else if(funcName.equals("Purchase.getPurchases")) {

            }
            else if(funcName.equals("Purchase.consumePurchase")) {

            }
            // 获取 Google Ad Id
            else if(funcName.equals("Ad.getGoogleAdId")) {

            }
            else if(funcName.equals("Notifications.scheduleLocalNotification")) {

            }
            // 刘海屏 高度偏移
            else if(funcName.equals("Main.getHeightOffset")) {
                // The offset is returned as the string 0, not as a number.
                result = "0";
            }


            JSObject ret = new JSObject();
            ret.put("pluginName", pluginName);
            ret.put("funcName", funcName);
            ret.put("params", params);

            if (result != null)
            {
                ret.put("result", result);
            }

            call.resolve(ret);
        });
    }

    // java调用js
    public void javaCallJs() {
        JSObject ret = new JSObject();
        ret.put("value", "some value");
        // Sends a fixed value payload to every JavaScript listener registered for onAdEvent.
        this.notifyListeners("onAdEvent", ret);
    }

    /**
     * Parses json into a JSObject and notifies listeners of eventName through the stored instance;
     * malformed json is rethrown unchecked, and a NullPointerException follows if no instance has
     * been constructed yet.
     */
    public static void dispatchEvent(String eventName, String json) {
        try {
            Log.d("AdPluginPlugin", "dispatchEvent...." + eventName + ", json = " + json);
            JSObject ret = new JSObject(json);
            plugin.notifyListeners(eventName, ret);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


}
