// Stand-in for Play In-App Review's ReviewManager: review info is given, and the flow completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Review info is always given; launching only logs and shows no review.
 */
public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) return Tasks.forException(new IllegalArgumentException("No review info"));
        Log.i("ReviewManager", "review flow launched over " + activity.getLocalClassName());
        return Tasks.forResult(null);
    }
}
