/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A rightward swipe dismisses the layout when every callback allows it at the point where it began
 * and it goes a third of the width or more.
 */
public class SwipeDismissFrameLayout extends FrameLayout {
    private static final float DISMISS_FRACTION = 0.33f;

    private final List<Callback> callbacks = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean allowed;
    private boolean swiping;

    public abstract static class Callback {
        public boolean onPreSwipeStart(float xDown, float yDown) {
            return true;
        }

        public void onDismissed(SwipeDismissFrameLayout layout) {
        }
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void reset() {
        allowed = false;
        swiping = false;
        setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event was already seen in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        return allowed;
    }

    private void track(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                allowed = true;
                for (Callback callback : callbacks) {
                    allowed &= callback.onPreSwipeStart(downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (allowed && !swiping && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping && dx >= getWidth() * DISMISS_FRACTION) {
                    allowed = swiping = false;
                    for (Callback callback : new ArrayList<>(callbacks)) {
                        callback.onDismissed(this);
                    }
                } else {
                    reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }
}
