/*
 * Transparent full-screen overlay that turns tapped views into particle explosions. The
 * constructor adds it to the Activity's content frame, so its context must be an Activity.
 * bindClicks puts one shared listener on leaf views. A click goes to explode, which finds the
 * view's rectangle in overlay coordinates and waits 50 ms; explodeView then snapshots the view,
 * starts an ExplosionAnimator and hides the view. onDraw paints each running animator, and when
 * one ends the view is restored, its records are dropped and an optional Handler is notified.
 */
package talneno.donghua.baopo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class ExplosionField extends View {

    private static final String TAG = "ExplosionField";
    /**
     * Running animators, drawn in list order by onDraw.
     */
    private ArrayList<ExplosionAnimator> particles;
    /**
     * Maps each exploding view to its animator, so explode can refuse a second explosion while one
     * is still running.
     */
    private HashMap<View, ExplosionAnimator> animators;
    private Fragmenter fragmenter;
    private Handler animationHandler;
    private OnClickListener clickListener;

    public ExplosionField(Context context, Fragmenter fragmenter) {
        super(context);
        init(fragmenter);
    }

    public ExplosionField(Context context, AttributeSet attrs, Fragmenter fragmenter) {
        super(context, attrs);
        init(fragmenter);
    }

    private void init(Fragmenter fragmenter) {
        particles = new ArrayList<ExplosionAnimator>();
        animators = new HashMap<View, ExplosionAnimator>();
        this.fragmenter = fragmenter;
        // The cast throws ClassCastException if the view was built with a non-Activity context.
        attachToActivity((Activity) getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ExplosionAnimator particle : particles) {
            particle.draw(canvas);
        }
    }

    public void setHandler(Handler handler) {
        animationHandler = handler;
    }

    public void explode(final View view) {
        if (animators.get(view) == null || !animators.get(view).isStarted()) { // 避免频繁点击.
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() != 0) {
                final Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);

                // Converts screen coordinates to the overlay's by subtracting the parent's top and
                // the visible frame's top. For example, a view at screen y 400 with frame top 60
                // and parent top 0 lands at y 340.
                int shift = ((ViewGroup) getParent()).getTop();
                final Rect bound = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(bound);
                rect.offset(0, -shift - bound.top);
                if (rect.width() != 0 && rect.height() != 0) {
                    // A 50 ms animator with no visible effect, used only to delay explodeView
                    // until it ends. Rectangles with zero width or height never explode.
                    ValueAnimator fadeOutAnim = ValueAnimator.ofFloat(0, 1.0f).setDuration(50);
                    fadeOutAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            super.onAnimationEnd(arg0);
                            explodeView(view, rect);
                        }
                    });
                    fadeOutAnim.start();
                }
            }
        }
    }

    private void explodeView(final View view, Rect rect) {
        // The snapshot must be taken before the start listener shrinks the view to zero.
        ExplosionAnimator animator = new ExplosionAnimator(this, talneno.common.ViewUtils.getBitmapFromView(view), rect, fragmenter);
        particles.add(animator);
        animators.put(view, animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the original view in 10 ms so that only its particles show.
                view.animate().setDuration(10).scaleX(0).scaleY(0).alpha(0).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().alpha(1).scaleX(1).scaleY(1).setDuration(50).start();
                // Removing the animator from both collections lets explode run again for this
                // view. The handler receives message what = 1.
                particles.remove(animation);
                animators.remove(view);
                if (animationHandler != null) {
                    animationHandler.sendEmptyMessage(1);
                }
            }
        });
        animator.start();
    }

    private void attachToActivity(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // MATCH_PARENT makes the overlay cover the whole content area, and as the last child added
        // it draws over the existing children.
        rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bindClicks(View root) {
        // Recurses through groups and binds only leaves, so a container never explodes as a whole.
        // Each leaf is made clickable and gets the same listener, which replaces any listener it
        // had.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = group.getChildAt(i);
                bindClicks(childAt);
            }
        } else {
            root.setClickable(true);
            root.setOnClickListener(getOnClickListener());
        }
    }

    private OnClickListener getOnClickListener() {
        // Created once and reused for every bound view.
        if (clickListener == null) {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("", "camera");
                    explode(view);
                }
            };
        }
        return clickListener;
    }
}
