// Stand-in for Play Core's ReviewInfo: the ticket for one review flow, naming the package it was requested for.
package com.google.android.play.core.review;

public final class ReviewInfo {

    public final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
