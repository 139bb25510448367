// Stand-in for Play Games' AchievementsClient: answers a plain Intent for the achievements screen and keeps unlocked achievement ids in unlocked, while its account is still signed in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    // Ids of the achievements unlocked, in first-unlock order.
    public static final Set<String> unlocked = new CopyOnWriteArraySet<>();

    private final Activity activity;
    private final GoogleSignInAccount account;

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        if (!isSignedIn()) {
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String achievementId) {
        if (isSignedIn()) {
            unlocked.add(achievementId);
        }
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) == account;
    }
}
