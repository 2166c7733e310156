package com.seldavo.sdk.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent through Google's User Messaging Platform and tells whether ads may
 * be requested. There is one instance for the application.
 */
public final class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * Requests a consent information update, then loads and shows the consent form if one is
     * required. The listener gets the form's error, or the update's error if the update failed,
     * or null when there was none.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // Default parameters, with nothing set on the builder.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The listener is called once on either path. A successful update does not call it; the
        // form step does, with null when no form was needed.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> listener.onConsentGatheringComplete(formError)),
                requestConsentError -> listener.onConsentGatheringComplete(requestConsentError));
    }

    /**
     * Reads the consent stored on the device, so it can answer before gatherConsent finishes.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True only for REQUIRED; UNKNOWN and NOT_REQUIRED both give false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public interface OnConsentGatheringCompleteListener {
        void onConsentGatheringComplete(FormError error);
    }
}
