// Stand-in for the Mobile Ads SDK's InitializationStatus: handed to the listener once initialising is done.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
