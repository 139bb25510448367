// Stand-in for ironSource LevelPlay's AdInfo: the (empty) description passed with ad events.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
