/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A vertical LinearLayoutManager that hands each child to its callback after layout and scroll. */
public class WearableLinearLayoutManager extends LinearLayoutManager {
    private final LayoutCallback layoutCallback;

    public abstract static class LayoutCallback {
        public abstract void onLayoutFinished(View child, RecyclerView parent);
    }

    public WearableLinearLayoutManager(Context context, LayoutCallback layoutCallback) {
        super(context, VERTICAL, false);
        this.layoutCallback = layoutCallback;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateLayout();
        return scrolled;
    }

    private void updateLayout() {
        if (layoutCallback == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            layoutCallback.onLayoutFinished(child, (RecyclerView) child.getParent());
        }
    }
}
