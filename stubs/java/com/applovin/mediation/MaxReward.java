// Stand-in for AppLovin MAX's MaxReward: the amount granted for a watched rewarded ad.
package com.applovin.mediation;

public class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
