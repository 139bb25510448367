// Stand-in for ironSource's ImpressionDataListener: told the data of each shown ad.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
