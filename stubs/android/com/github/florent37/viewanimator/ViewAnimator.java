// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator.ViewAnimator),
// written for this project. It has only the members the app calls. ViewAnimator is its own
// chainable builder: each effect adds ObjectAnimators for the current view, and start()
// plays them all together in one AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final List<Animator> mAnimators = new ArrayList<>();
    private View mView;
    private long mDuration = 300;
    private AnimationListener.Start mStartListener;
    private AnimationListener.Stop mStopListener;

    private ViewAnimator(View view) {
        mView = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    // The calls that follow apply to this view instead; all views play in the same set.
    public ViewAnimator andAnimate(View view) {
        mView = view;
        return this;
    }

    // Slides in from above its own height while fading in.
    public ViewAnimator slideTop() {
        if (mView != null) {
            float height = height(mView);
            add(ObjectAnimator.ofFloat(mView, View.TRANSLATION_Y, -height, 0));
            add(ObjectAnimator.ofFloat(mView, View.ALPHA, 0, 1));
        }
        return this;
    }

    // Slides down by its own height while fading out.
    public ViewAnimator slideBottom() {
        if (mView != null) {
            float height = height(mView);
            add(ObjectAnimator.ofFloat(mView, View.TRANSLATION_Y, 0, height));
            add(ObjectAnimator.ofFloat(mView, View.ALPHA, 1, 0));
        }
        return this;
    }

    // Turns from the current rotation to the given one, in degrees.
    public ViewAnimator rotation(float degrees) {
        if (mView != null) {
            add(ObjectAnimator.ofFloat(mView, View.ROTATION, degrees));
        }
        return this;
    }

    // A short wobble: a swing left and right with a small swell.
    public ViewAnimator wave() {
        if (mView != null) {
            add(ObjectAnimator.ofFloat(mView, View.ROTATION, 0, -12, 12, -8, 8, -4, 0));
            add(ObjectAnimator.ofFloat(mView, View.SCALE_X, 1, 1.15f, 1));
            add(ObjectAnimator.ofFloat(mView, View.SCALE_Y, 1, 1.15f, 1));
        }
        return this;
    }

    public ViewAnimator alpha(float from, float to) {
        if (mView != null) {
            add(ObjectAnimator.ofFloat(mView, View.ALPHA, from, to));
        }
        return this;
    }

    // Applies to the whole set, across all views.
    public ViewAnimator duration(long millis) {
        mDuration = millis;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.Start listener) {
        mStartListener = listener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        mStopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimators);
        set.setDuration(mDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mStartListener != null) {
                    mStartListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mStopListener != null) {
                    mStopListener.onStop();
                }
            }
        });
        set.start();
        return this;
    }

    private void add(Animator animator) {
        mAnimators.add(animator);
    }

    private static float height(View view) {
        int height = view.getHeight();
        return height != 0 ? height : view.getMeasuredHeight();
    }
}
