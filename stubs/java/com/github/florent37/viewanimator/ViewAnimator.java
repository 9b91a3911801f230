// Stand-in for the florent37 ViewAnimator library: chains of ObjectAnimator steps, parallel within a step, one step after another.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    /** Called once after the last step of the chain has ended. */
    public interface Stop {
        void onStop();
    }

    /** Makes one animator for one view when its step starts, so single values start from the current state. */
    private interface Maker {
        Animator make(View view);
    }

    private final List<List<AnimationBuilder>> steps = new ArrayList<>();
    private Stop stop;

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().add(views, true);
    }

    private AnimationBuilder add(View[] views, boolean newStep) {
        if (newStep) steps.add(new ArrayList<>());
        AnimationBuilder builder = new AnimationBuilder(views);
        steps.get(steps.size() - 1).add(builder);
        return builder;
    }

    public ViewAnimator start() {
        play(0);
        return this;
    }

    private void play(final int index) {
        if (index == steps.size()) {
            if (stop != null) stop.onStop();
            return;
        }
        List<Animator> parts = new ArrayList<>();
        for (AnimationBuilder builder : steps.get(index)) {
            for (final View view : builder.views) {
                if (builder.waitForHeight && (view.getHeight() == 0 || view.isLayoutRequested())) {
                    builder.waitForHeight = false;
                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            play(index);
                            return true;
                        }
                    });
                    return;
                }
            }
            parts.add(builder.create());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(parts);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                play(index + 1);
            }
        });
        set.start();
    }

    public class AnimationBuilder {
        private final View[] views;
        private final List<Maker> makers = new ArrayList<>();
        /**
         * The default step length here is 300 ms; the library's own default is 3000 ms, so chains
         * that never call duration run ten times faster in this stub.
         */
        private long duration = 300, delay;
        private boolean waitForHeight;

        AnimationBuilder(View[] views) {
            this.views = views;
        }

        /** Another animation that runs in parallel with this one. */
        public AnimationBuilder andAnimate(View... views) {
            return add(views, false);
        }

        /** A new step that starts when the current one has ended. */
        public AnimationBuilder thenAnimate(View... views) {
            return add(views, true);
        }

        public AnimationBuilder duration(long ms) {
            duration = ms;
            return this;
        }

        public AnimationBuilder startDelay(long ms) {
            delay = ms;
            return this;
        }

        /** Starts the step only after the view has been laid out. */
        public AnimationBuilder waitForHeight() {
            waitForHeight = true;
            return this;
        }

        public AnimationBuilder onStop(Stop listener) {
            stop = listener;
            return this;
        }

        public AnimationBuilder alpha(float... values) {
            return property("alpha", values);
        }

        public AnimationBuilder rotation(float... values) {
            return property("rotation", values);
        }

        public AnimationBuilder fadeIn() {
            return alpha(0, 1);
        }

        public AnimationBuilder fadeOut() {
            return alpha(1, 0);
        }

        public AnimationBuilder slideLeftIn() {
            makers.add(v -> ObjectAnimator.ofFloat(v, "translationX", -(v.getLeft() + v.getWidth()), 0));
            return alpha(0, 1);
        }

        public AnimationBuilder slideTopIn() {
            makers.add(v -> ObjectAnimator.ofFloat(v, "translationY", -(v.getTop() + v.getHeight()), 0));
            return alpha(0, 1);
        }

        public ViewAnimator start() {
            return ViewAnimator.this.start();
        }

        private AnimationBuilder property(final String name, final float... values) {
            makers.add(v -> ObjectAnimator.ofFloat(v, name, values));
            return this;
        }

        private Animator create() {
            List<Animator> animators = new ArrayList<>();
            for (View view : views)
                for (Maker maker : makers) animators.add(maker.make(view));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(duration);
            set.setStartDelay(delay);
            return set;
        }
    }
}
