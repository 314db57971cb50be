/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WearableRecyclerView extends RecyclerView {
    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
