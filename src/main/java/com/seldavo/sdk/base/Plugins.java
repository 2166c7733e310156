/*
 * Base class for plugins: it holds a name and a type bitmask, gives every activity lifecycle hook
 * as an empty method to override, and takes string commands through invoke, which returns an empty
 * string unless overridden. Subclasses send results to the web layer by building JavaScript call
 * text and passing it to Adpter, or by writing to the Capacitor bridge. Pay events are forwarded
 * to every plugin matching PLUGINS_ENUM_COLLECTION through the manager. setPluginsManager must run
 * before the pay helpers, and init must run before mActivity or isDebug are read.
 */
package com.seldavo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class Plugins {
    public String name;        // the name of plugin
    /**
     * Used as a bit set: the manager selects a plugin when this value and the requested mask share
     * any bit, so one plugin can belong to several groups.
     */
    public int pluginType;     // the type of plugin

    protected com.seldavo.sdk.base.PluginsManager mPluginsMgr = null;
    protected Activity mActivity = null;
    protected boolean isDebug = false;

    public Plugins(String pname, int ptype) {
        name = pname;
        pluginType = ptype;
    }
    public void setPluginsManager(com.seldavo.sdk.base.PluginsManager p) {
        mPluginsMgr = p;
    }

    protected void notifyJavascript(String cmd, String result, String param) {
        // param is inserted without quotes, so it must already be valid JavaScript such as JSON
        // text; for example "login", "ok", "{}" gives onAndroidNotify00("login", "ok", {}).
        String evalString = String.format("onAndroidNotify00(\"%s\", \"%s\", %s)", cmd, result, param);
        Log.d("PluginBase", "notifyJavascript evalString " + evalString);
        Adpter.call_java_script(evalString);
    }
    protected void notifyCapacitorJavascript(String cmd, String data) {
        Adpter.call_capacitor_java_script(cmd, data);
    }

    protected void _handlerCallback(JSONObject json, int code, String msg) {
        if (json == null) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric key, so a request without a positive handler
        // id gets no callback; msg is written into the caller's own object.
        int handler = json.optInt("handler");
        if (handler > 0) {
            if (msg != null) {
                try {
                    json.put("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback(handler, code, json);
        }
    }

    protected void callback(int handler, int code, JSONObject message) {
        try {
            JSONObject json = new JSONObject();
            json.put("handler", handler);
            json.put("code", code);
            if(message != null) {
                // params holds the message's JSON as a string inside the outer object, so the
                // script side must parse it a second time.
                json.put("params", message.toString());
            }
            String jscode = String.format("androidcallback00(%s)", json.toString());
            Adpter.call_java_script(jscode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void callbackByFunc(String funName, JSONObject message) {
        String jscode = String.format("%s(%s)", funName, message.toString());
        Adpter.call_java_script(jscode);
    }

    protected void onPayRequest(String order, String product_id, JSONObject json) {
        try {
            // Copying through toString leaves the caller's object unchanged; a null json fails
            // here and is only printed by the catch below.
            JSONObject j = new JSONObject(json.toString());
            j.put("orderId", order);
            j.put("priceType", product_id);
            j.put("sdkname", name);
            //通知web参数
            mPluginsMgr.invokeWithType(Constants.PLUGINS_ENUM_COLLECTION, "onRequestPay", j.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPaySuccess(String order) {
        //通知web参数
        try {
            JSONObject j = new JSONObject();
            j.put("orderId", order);
            j.put("success", 1);
            mPluginsMgr.invokeWithType(Constants.PLUGINS_ENUM_COLLECTION, "onPayResult", j.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context ctx) {
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) ctx;
        isDebug = ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
    /**
     * A view set through setGameView takes priority over the surface view's parent in
     * getParentView.
     */
    private RelativeLayout parentView = null;
    private GLSurfaceView mSurfaceView = null;
    public String invoke(String cmd, JSONObject json) { return ""; } //插件的调用接口
    public void setGLSurfaceView(GLSurfaceView view) {
        mSurfaceView = view;
    }
    /**
     * The view passed in must be a RelativeLayout, or this cast throws.
     */
    public void setGameView(View view) { parentView = (RelativeLayout)view; }
    public RelativeLayout getParentView() {
        if(parentView != null) return parentView;
        // Falls back to the GL view's container, which must also be a RelativeLayout.
        if(mSurfaceView != null)  return (RelativeLayout) mSurfaceView.getParent();
        return null;
    }

    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onRestart() {}
    public void onStart() {}
    public void onStop() {}
    /**
     * Returning true makes the manager stop and skip the plugins after this one.
     */
    public boolean onBackPressed() { return false; }
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onCreate(Activity ctx) {}
}
