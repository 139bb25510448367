// Stand-in for AppsFlyer ad revenue's MediationNetwork: the mediation networks the code names.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob,
    Unity,
    ironsource,
    applovinmax,
    customMediation
}
