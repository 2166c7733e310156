// Stand-in for Play In-App Review's ReviewInfo: the token that lets the review flow be launched.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
