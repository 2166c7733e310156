/*
 * Runs the game inside Capacitor's bridge activity and hands each Android callback it overrides to
 * the SDK interface taken from the plugins manager. The AdPlugin plugin is registered before the
 * bridge is built, and the SDK is initialised with this activity right after. Every later callback
 * runs the framework's handling first and the SDK's second, except back presses, where the SDK
 * decides first.
 */
package com.ixmerio.candyrain.offline;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.ixmerio.candyrain.offline.javascript.service.SDKInterface;
import com.seldavo.advertise.plugin.AdPluginPlugin;
import com.seldavo.sdk.base.PluginsManager;

/**
 * The game's activity: Capacitor's WebView bridge with the AdPlugin plugin, and the SDK's plugins,
 * which receive every activity callback through SDKInterface.
 */
public class MainActivity extends BridgeActivity {
    /**
     * Set in onCreate, which Android calls before any other callback overridden here, so the later
     * calls find it set.
     */
    private SDKInterface sdk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before the bridge starts in super.onCreate.
        registerPlugin(AdPluginPlugin.class);
        super.onCreate(savedInstanceState);
        sdk = PluginsManager.getInstance();
        // init gets the activity itself, after super.onCreate has set up the bridge.
        sdk.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true return means the SDK handled the press, so the default back handling, which may
        // finish the activity, is skipped.
        if (!sdk.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
