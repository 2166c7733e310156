// Stand-in for the InMobi mediation adapter's InMobiConsent: keeps the GDPR consent flags it is given and logs them.
package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

public final class InMobiConsent {
    private static JSONObject consent;

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
        Log.i("InMobiConsent", "updateGDPRConsent " + consentObject);
    }
}
