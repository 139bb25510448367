// Stand-in for Play Core's ReviewManagerFactory: its manager answers requestReviewFlow with a ReviewInfo and records each launched flow's activity in launchedFlows; no store page is shown.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReviewManagerFactory {

    // The activity of every review flow launched, in order.
    public static final List<Activity> launchedFlows = new CopyOnWriteArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.forResult(new ReviewInfo(packageName));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null) {
                    return Task.forException(new IllegalArgumentException("activity and reviewInfo are required"));
                }
                launchedFlows.add(activity);
                return Task.forResult(null);
            }
        };
    }
}
