package com.selnedor.game.ads;

/**
 * A provider that can tell whether its rewarded ad is on screen.
 */
public interface IRewardedAdSupport
{
    /**
     * Tests expect false before a show, true while shown, false after dismissal or terminate.
     */
    boolean isRewardedAdShowing();
}
