/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wear.widget.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer at the top of the screen. Closed, it shows a handle with the selected item's name, and
 * a tap on the handle opens it; open, it shows every item with its text and icon, and a tap on one
 * closes the drawer and, when it is another item than the selected one, tells each listener its
 * position.
 */
public class WearableNavigationDrawerView extends LinearLayout {
    private final TextView handle;
    private final LinearLayout items;
    private final List<OnItemSelectedListener> listeners = new ArrayList<>();
    private WearableNavigationDrawerAdapter adapter;
    private boolean opened;
    private int selected;

    public abstract static class WearableNavigationDrawerAdapter {
        public abstract int getCount();

        public abstract String getItemText(int pos);

        public abstract Drawable getItemDrawable(int pos);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int pos);
    }

    public WearableNavigationDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        handle = row(context);
        handle.setBackgroundColor(0x99000000);
        handle.setOnClickListener(view -> open());
        addView(handle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.CENTER);
        items.setBackgroundColor(0xF0202020);
        items.setClickable(true);
        items.setVisibility(GONE);
        addView(items, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setAdapter(WearableNavigationDrawerAdapter adapter) {
        this.adapter = adapter;
        items.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            TextView item = row(getContext());
            item.setText(adapter.getItemText(i));
            Drawable icon = adapter.getItemDrawable(i);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            item.setCompoundDrawables(icon, null, null, null);
            item.setOnClickListener(view -> select(pos));
            items.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        handle.setText(adapter.getCount() > 0 ? adapter.getItemText(0) : "");
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        listeners.add(listener);
    }

    public boolean isOpened() {
        return opened;
    }

    private void open() {
        opened = true;
        handle.setVisibility(GONE);
        items.setVisibility(VISIBLE);
    }

    private void close() {
        opened = false;
        items.setVisibility(GONE);
        handle.setVisibility(VISIBLE);
    }

    private void select(int pos) {
        close();
        if (pos == selected) {
            return;
        }
        selected = pos;
        handle.setText(adapter.getItemText(pos));
        for (OnItemSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onItemSelected(pos);
        }
    }

    private static TextView row(Context context) {
        TextView row = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFFFFFFFF);
        return row;
    }
}
