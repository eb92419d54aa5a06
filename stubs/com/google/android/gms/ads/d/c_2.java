// Plain stand-in for the ads SDK's RewardedVideoAdListener: ac loaded, ad opened, ae started,
// af closed, a(reward) rewarded, ag left the application, d(error) failed to load.
package com.google.android.gms.ads.d;

public interface c_2 {
    void ac();

    void ad();

    void ae();

    void af();

    void a(a_2 reward);

    void ag();

    void d(int errorCode);
}
