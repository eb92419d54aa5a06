// Plain stand-in for the Google Mobile Ads RewardItem (no reward is ever given here).
package com.google.android.gms.ads.reward;

/**
 * Empty here, unlike the library's, which has getType and getAmount.
 */
public interface RewardItem {
}
