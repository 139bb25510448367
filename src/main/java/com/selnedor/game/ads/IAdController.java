package com.selnedor.game.ads;

/**
 * One ad placement of an SDK support: loads, reports readiness, shows and ends its ad.
 */
public interface IAdController
{
    /**
     * Order of use: requestAd, wait for isAdReady, show; terminate ends the controller.
     */
    void requestAd();

    boolean isAdReady();

    void show();

    void terminate();
}
