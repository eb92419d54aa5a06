// Plain stand-in for the Lottie animation player: a view that shows nothing.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LottieAnimationView extends View {
    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; Lottie loads this asset's animation for playAnimation to play.
     */
    public void setAnimation(String assetName) {
    }

    public void loop(boolean loop) {
    }

    public void setScale(float scale) {
    }

    public void playAnimation() {
    }

    public void cancelAnimation() {
    }
}
