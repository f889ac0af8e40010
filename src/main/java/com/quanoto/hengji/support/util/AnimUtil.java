/*
 * Plays a one-shot flower effect: a new ImageView is added over the whole container, animated, and
 * removed once the animation ends. Each call adds its own view, so overlapping calls stack several
 * flowers that each remove themselves.
 */
package com.quanoto.hengji.support.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.quanoto.hengji.R;

/**
 * 动画工具
 */
public class AnimUtil {

    /**
     * 送花动画：一朵花在直播画面中间放大、上飘并淡出，结束后移除
     */
    public static void AnimFlower(Context ctx, final ViewGroup container) {
        final ImageView flower = new ImageView(ctx);
        flower.setImageResource(R.drawable.icon_flower);
        flower.setScaleType(ImageView.ScaleType.CENTER);
        // MATCH_PARENT with the CENTER scale type keeps the unscaled icon centred in the
        // container.
        container.addView(flower, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // true shares one interpolator across the three child animations, so scale, rise and fade
        // stay in step.
        AnimationSet set = new AnimationSet(true);
        // Grows from half to double size around the view's own centre (pivot 0.5, 0.5).
        set.addAnimation(new ScaleAnimation(0.5f, 2f, 0.5f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        // Rises by 30% of the view's height; since the view fills the container, that is 30% of
        // the container's height.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        // The set pushes this duration to its children, so all three run together for 1500 ms.
        set.setDuration(1500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal until after the draw pass that delivered this end
                // callback, instead of changing the hierarchy during it.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(flower);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flower.startAnimation(set);
    }
}
