// Stand-in for Google's User Messaging Platform entry point: one ConsentInformation per application; no consent form is ever required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One ConsentInformation per application; no form is shown, and the dismissed listener gets null
 * at once.
 */
public final class UserMessagingPlatform {
    private static final Map<Context, ConsentInformation> consentInformation = new WeakHashMap<>();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        synchronized (consentInformation) {
            return consentInformation.computeIfAbsent(application, key -> new ConsentInformation());
        }
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        onConsentFormDismissedListener.onConsentFormDismissed(null);
    }
}
