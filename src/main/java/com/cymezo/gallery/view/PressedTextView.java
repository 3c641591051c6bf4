/*
 * Text view that grows to scale over a 5 ms animation when pressed and shrinks back to normal size
 * when released. Only one AnimatorSet is kept, so a running one can be cancelled before the next
 * starts. The state field tracks whether the last change was a press.
 */
package com.cymezo.gallery.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 用以额外增加点击状态
 */
public class PressedTextView extends AppCompatTextView {

    private float scale = 1.1f;

    private AnimatorSet animatorSet;

    /**
     * 1 after a press, 2 after a release; it starts at 1, so a release with no earlier press still
     * runs the shrink.
     */
    private int state = 1;

    public PressedTextView(Context context) {
        super(context);
    }

    public PressedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (isPressed()) {
            state = 1;
            // Cancels a running animation before starting a new set, so two scale animations don't
            // fight.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(5);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, scale);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, scale);
            animatorSet.play(scaleXAnim).with(scaleYAnim);
            animatorSet.start();
        } else {
            // Skips repeated releases so the shrink runs once per press, not on every call with
            // pressed false.
            if (state != 1) {
                return;
            }
            state = 2;
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(5);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", scale, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", scale, 1.0f);
            animatorSet.play(scaleXAnim).with(scaleYAnim);
            animatorSet.start();
        }
    }

    /**
     * Applies from the next press; an animation already running keeps its old target.
     */
    public void setPressedScale(float scale) {
        this.scale = scale;
    }
}
