package com.sec.free.vpn;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void shakeView(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dso_shake));
    }

    /**
     * Fades a shown view out; a view already hidden stays as it is. The view is gone at once and
     * the parent still draws it while the animation runs.
     */
    public static void hideView(Activity activity, View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dso_fade_out));
        view.setVisibility(View.GONE);
    }

    public static void showView(Activity activity, View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dso_fade_in));
    }

    /**
     * Spins until the caller clears the view's animation.
     */
    public static void rotateView(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dso_rotate));
    }
}
