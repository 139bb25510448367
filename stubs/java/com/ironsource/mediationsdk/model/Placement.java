// Stand-in for ironSource's Placement: the (empty) placement passed with rewarded-video events.
package com.ironsource.mediationsdk.model;

/**
 * Empty here; ironSource's Placement carries a reward name and amount.
 */
public class Placement {
}
