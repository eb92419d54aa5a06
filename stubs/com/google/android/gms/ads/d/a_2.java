// Plain stand-in for the ads SDK's RewardItem.
package com.google.android.gms.ads.d;

public interface a_2 {
}
