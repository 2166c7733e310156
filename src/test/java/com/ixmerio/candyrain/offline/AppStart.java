package com.ixmerio.candyrain.offline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MainActivity in Robolectric and plays the web page's part. Each line of the calls file
 * (`PluginName method {json}`) is called through the bridge as the page would; each result, listener event
 * and window event that comes back is printed, with the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        // calls.txt by default. start reads the path from a property because JUnit passes it no
        // arguments.
        System.setProperty("calls", args.length > 0 ? args[0] : "calls.txt");
        // Runs only start, under Robolectric's runner.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The Android log goes to stdout beside the call lines.
        ShadowLog.stream = System.out;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        for (int i = 0; i < lines.size(); i++) {
            // Limit 3 keeps a JSON argument with spaces whole.
            String[] call = lines.get(i).trim().split("\\s+", 3);
            // Blank lines split to one part and are skipped, as are lines starting with #.
            if (call.length < 2 || call[0].startsWith("#")) continue;
            // The number is the 1-based line, as in "[3] googlePlay.doLogin".
            String tag = "[" + (i + 1) + "] " + call[0] + "." + call[1];
            System.out.println(">> " + tag + " " + (call.length > 2 ? call[2] : "{}"));
            JSObject data = new JSObject(call.length > 2 ? call[2] : "{}");
            activity.getBridge().callPluginMethod(call[0], call[1],
                    new PluginCall(data, result -> System.out.println("<< " + tag + " " + result)));
            // Runs posted main-thread work, so each call's answers print before the next line.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs the closing lifecycle callbacks, which also reach the SDK.
        controller.pause().stop().destroy();
    }
}
