// Stand-in for Play Games' LeaderboardsClient: answers plain Intents for the leaderboard screens and keeps submitted scores in submittedScores, while its account is still signed in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LeaderboardsClient {

    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    // Every score submitted: (leaderboard id, score), in order.
    public static final List<Pair<String, Long>> submittedScores = new CopyOnWriteArrayList<>();

    private final Activity activity;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return intentTask(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return intentTask(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    /**
     * Unlike the real client, which sends the score to Play Games services, this one only records
     * it. It silently drops the score when its account is no longer the last signed-in one, and
     * that comparison is by reference.
     */
    public void submitScore(String leaderboardId, long score) {
        if (isSignedIn()) {
            submittedScores.add(new Pair<>(leaderboardId, score));
        }
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) == account;
    }

    private Task<Intent> intentTask(Intent intent) {
        if (!isSignedIn()) {
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return Task.forResult(intent);
    }
}
