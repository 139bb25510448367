package com.selnedor.game.ads;

import android.content.Context;

/**
 * The game activity's lifecycle, forwarded to an ad provider.
 */
public interface IActivityLifecycleEvents
{
    /**
     * Each call passes the game activity as context, relayed from the activity's own lifecycle.
     */
    void onPause(Context activityContext);

    void onResume(Context activityContext);

    void onDestroy(Context activityContext);
}
