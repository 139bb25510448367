// Stand-in for Mintegral's RewardInfo: whether the video was watched to the end and the reward-alert status.
package com.mbridge.msdk.out;

public class RewardInfo {

    private final boolean completeView;
    private final int rewardAlertStatus;

    public RewardInfo(boolean completeView, int rewardAlertStatus) {
        this.completeView = completeView;
        this.rewardAlertStatus = rewardAlertStatus;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    public int getRewardAlertStatus() {
        return rewardAlertStatus;
    }

    @Override
    public String toString() {
        return "RewardInfo{completeView=" + completeView + ", rewardAlertStatus=" + rewardAlertStatus + "}";
    }
}
