/*
 * Image view that shrinks slightly while pressed and returns to full size when released, with no
 * animation.
 */
package com.cymezo.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PressedImageView extends AppCompatImageView {

    private float scale = 0.97f;

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Reads the state back after super so the scale follows the view's actual pressed state.
        if (isPressed()) {
            setScaleX(scale);
            setScaleY(scale);
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /**
     * A new factor takes effect at the next pressed-state change.
     */
    public void setScaleSize(float scale) {
        this.scale = scale;
    }
}
