/*
 * Runs a two-stage loading animation on a view: the g_plus_loading image scales in, then a
 * background thread steps g_plus_roundProgressBar's progress up and down until stopLoading. The
 * static animators map records which views are active, and the view's tag is the stop signal the
 * thread polls.
 */
package com.elnomex.seats.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.ImageView;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.RoundProgressBar;

import java.util.HashMap;

/*
进度条加载动画
 */
public class LoadingAnimator {
    /**
     * A view stays in this map until stopLoading removes it, so a second startLoading on the same
     * view returns without starting anything.
     */
    private static HashMap<View, ObjectAnimator> animators = new HashMap<>();

    public static void startLoading(final View view) {
        if (animators.containsKey(view)) {
            return;
        }

        // The worker thread keeps running only while the tag is this call's own "true" instance.
        final String runToken = new String("true");
        view.setTag(runToken);
        final ImageView imageView = (ImageView) view.findViewById(R.id.g_plus_loading);
        final RoundProgressBar g_plus_roundProgressBar = (RoundProgressBar) view.findViewById(R.id.g_plus_roundProgressBar);
        // The image scales from 0 past 1.8 back to 1.0 over 1500 ms; the progress thread starts
        // only once this animation ends.
        PropertyValuesHolder holder0 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.8f, 1.0f);
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.8f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, holder0, holder1).setDuration(1500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = 0;
                        // 进度到100后回落，回落到0以下再重新增长
                        boolean endFlag = false;
                        // The tag is compared by identity, so only the String created in this call
                        // keeps the loop going; at 50 ms per step a stop is seen within about one
                        // step.
                        while (progress <= 100 && view.getTag() == runToken) {
                            // Trace: progress climbs by 5 from 0 to 100, then endFlag drives it
                            // down through 95, 90 and on to 0 with a rotate at each step; the next
                            // step gives -5, which resets it to 0 and clears endFlag, and the step
                            // after that sets the start angle back to 90 and climbs again.
                            if (progress == 100 || endFlag) {
                                endFlag = true;
                                progress -= 5;
                                g_plus_roundProgressBar.rotate();
                            } else {
                                if (progress == 0) {
                                    progress += 5;
                                    g_plus_roundProgressBar.setStartAngle(90);
                                }
                                else {
                                    progress += 5;
                                }
                            }
                            if (progress < 0) {
                                progress = 0;
                                endFlag = false;
                            }
                            g_plus_roundProgressBar.setProgress(progress);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "AnimationEnd").start();

            }
        });
        objectAnimator.start();
        animators.put(view, objectAnimator);
    }

    public static void stopLoading(final View view) {
        if (!animators.containsKey(view)) return;
        // The tag changes before the cancel because cancel() still fires onAnimationEnd and starts
        // the thread; that thread then finds a tag that is not its runToken and exits without a
        // step.
        view.setTag("false");
        ObjectAnimator objectAnimator = animators.get(view);
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }
        animators.remove(view);
    }
}
