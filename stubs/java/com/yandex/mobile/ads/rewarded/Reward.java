// Stand-in for Yandex Mobile Ads' Reward: handed to onRewarded when a rewarded ad is watched.
package com.yandex.mobile.ads.rewarded;

/**
 * Empty here; Yandex's Reward carries an amount and a type.
 */
public class Reward {
}
