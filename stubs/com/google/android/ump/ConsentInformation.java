// Stand-in for Google's User Messaging Platform ConsentInformation: an update succeeds at once; ads can be requested after it.
// A test may make the next update fail (as with no network) with failNextUpdate: consent then stays unknown.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    /** Form error code: the device has no network. */
    private static final int INTERNET_ERROR = 2;
    private static boolean failNextUpdate;
    private volatile boolean updated;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        if (failNextUpdate) {
            failNextUpdate = false;
            failureListener.onConsentInfoUpdateFailure(new FormError(INTERNET_ERROR, "No network"));
            return;
        }
        updated = true;
        successListener.onConsentInfoUpdateSuccess();
    }

    public static void failNextUpdate() {
        failNextUpdate = true;
    }

    public boolean canRequestAds() {
        // True only after an update here; the real SDK also honours consent stored by earlier
        // sessions.
        return updated;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
