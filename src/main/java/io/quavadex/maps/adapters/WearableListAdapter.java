/*
 * Shows settings rows on a WearableListView, each with a label and a circled icon chosen by the
 * row's current value index. A SettingsItem holds a name, parallel arrays of label suffixes and
 * icon resources, and the selected index, and setValue changes that index and redraws the row.
 * Items built from a bare name have empty arrays, so they show the name alone.
 */
package io.quavadex.maps.adapters;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.quavadex.maps.R;

public class WearableListAdapter extends WearableListView.Adapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	public SettingsItem[] mItems;

	public WearableListAdapter(final Context context, final String[] names) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItems = new SettingsItem[names.length];
		for (int i = 0; i < names.length; i++) {
			mItems[i] = new SettingsItem(names[i]);
		}
	}

	/**
	 * Uses the given array itself, so setValue writes into the caller's items.
	 */
	public WearableListAdapter(final Context context, final SettingsItem[] items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItems = items;
	}


	// Provide a reference to the type of views you're using
	public static class ItemViewHolder extends WearableListView.ViewHolder {
		private TextView textView;
		private CircledImageView circledImageView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.name);
			circledImageView = itemView.findViewById(R.id.circle);
		}
	}

	// Create new views for list items
	@Override
	public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mInflater.inflate(R.layout.item_settings, null);
		return new ItemViewHolder(v);
	}

	// Replace the contents of a list item
	@Override
	public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
		final ItemViewHolder itemHolder = (ItemViewHolder) holder;
		TextView view = itemHolder.textView;
		String name = mItems[position].name;
		// A value inside stringValues appends that suffix with no separator, so name "Units: "
		// with values {"km","mi"} and value 1 shows "Units: mi"; a value past the end shows the
		// name alone.
		view.setText(mItems[position].value < mItems[position].stringValues.length ?
				name + mItems[position].stringValues[mItems[position].value] : name);
		if (mItems[position].value < mItems[position].iconValues.length) {
			itemHolder.circledImageView.setImageResource(mItems[position].iconValues[mItems[position]
					.value]);
			itemHolder.circledImageView.setImageTint(mContext.getColor(R.color.grey));
		} else {
			// If the value has no icon of its own but exactly one icon exists, that icon is shown
			// for every value; otherwise the recycled holder keeps whatever icon it had.
			if (mItems[position].iconValues.length == 1) {
				itemHolder.circledImageView.setImageResource(mItems[position].iconValues[0]);
				itemHolder.circledImageView.setImageTint(mContext.getColor(R.color.grey));
			}
		}
		// The row view's tag holds the position it was bound to.
		holder.itemView.setTag(position);
	}


	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mItems.length;
	}

	/**
	 * position must be a valid index into mItems; only that row is redrawn.
	 */
	public void setValue(final int position, final int value) {
		mItems[position].value = value;
		notifyItemChanged(position);
	}

	public SettingsItem getSettingsItem(int position) {
		return mItems[position];
	}

	public static class SettingsItem {
		public String name = null;
		public String preference = null;
		public String[] stringValues = null;
		public int[] iconValues = null;
		public int value = 0;

		/**
		 * init is the starting index into vals and icons.
		 */
		public SettingsItem(String n, String pref, String[] vals, int[] icons, int init) {
			name = n;
			preference = pref;
			stringValues = vals;
			iconValues = icons;
			value = init;
		}

		public SettingsItem(String n) {
			name = n;
			stringValues = new String[0];
			iconValues = new int[0];
		}
	}
}
