/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list. A tap on a row goes to the click listener; after each layout and scroll the row
 * nearest the centre is told it is centred and the others that they are not.
 */
public class WearableListView extends RecyclerView {
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private ClickListener clickListener;
    private boolean greedyTouchMode;
    private int centralPosition = NO_POSITION;
    private float downX;
    private float downY;

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick, while the Wear library's list calls it on a
         * tap in the empty area above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a plain LinearLayoutManager this stub never snaps a row to the centre once
        // scrolling stops, as the Wear library's list does.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** In greedy mode the list keeps vertical swipes from its parents. */
    public void setGreedyTouchMode(boolean greedy) {
        greedyTouchMode = greedy;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (greedyTouchMode && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick((ViewHolder) getChildViewHolder(view));
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCenter();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(dy);
            listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
        }
        updateCenter();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(state);
        }
    }

    private void updateCenter() {
        View central = null;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
            if (distance < nearest) {
                nearest = distance;
                central = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == central) {
                    ((OnCenterProximityListener) child).onCenterPosition(false);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(false);
                }
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : scrollListeners) {
                listener.onCentralPositionChanged(position);
            }
        }
    }
}
