/*
 * Declares the calls an SDK plugin receives from its host activity: setup with a context and a
 * GLSurfaceView, each lifecycle step, back presses, configuration changes, saved and restored
 * state, new intents and activity results.
 */
package com.ixmerio.candyrain.offline.javascript.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {

    void init(Context context);

    void setGLSurfaceView(GLSurfaceView glSurfaceView);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Returns true when a plugin consumed the press; the activity handles it only otherwise.
     */
    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    /**
     * Carries the request code, result code and returned intent from a finished activity launch.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

}
