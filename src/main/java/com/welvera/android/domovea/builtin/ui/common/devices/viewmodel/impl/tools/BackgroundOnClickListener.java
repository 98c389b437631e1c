/*
 * Click listener that hands a Runnable to AsyncThreadHelper.launch, optionally after starting an
 * animation on the clicked view or on one of its ancestors. When an animation id is set, the work
 * is launched from the animation's start callback instead of directly from the click, so it begins
 * together with the animation.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

public class BackgroundOnClickListener implements View.OnClickListener {

    private Runnable runnable;
    /**
     * Both stay null with the one-argument constructor, which sends onClick down the plain launch
     * branch.
     */
    private Integer animationId;
    private Integer applyOnParentLevel;

    public BackgroundOnClickListener(Runnable runnable){
        this.runnable = runnable;
    }

    public BackgroundOnClickListener(Runnable runnable, int animationId, int applyOnParentLevel){
        this.runnable = runnable;
        this.animationId = animationId;
        this.applyOnParentLevel = applyOnParentLevel;
    }

    @Override
    public void onClick(View v) {
        if(animationId != null){
            View animatedView = v;
            // Climbs applyOnParentLevel parents from the clicked view. With 2 the grandparent is
            // animated, and with 0 the clicked view itself is animated.
            for (int i = 0; i < applyOnParentLevel; i++) {
                animatedView = (View) animatedView.getParent();
            }
            final Animation anim = AnimationUtils.loadAnimation(v.getContext(),animationId);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AsyncThreadHelper.launch(runnable);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animatedView.startAnimation(anim);
        } else {
            AsyncThreadHelper.launch(runnable);
        }
    }
}
