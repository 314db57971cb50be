/*
 * Shows a list of offline items under a header row that holds a progress bar, and reports a tap on
 * an item by its id. Adapter position 0 is the header view type, so item positions are shifted
 * down by one when binding. swap refills the shared list in place and redraws every row, while
 * setProgress redraws only the header. CircularLayoutCallback narrows LinearLayout rows on a round
 * screen to fit the circle.
 */
package io.quavadex.maps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.quavadex.maps.R;
import io.quavadex.offlinemaps.MapStyle;
import io.quavadex.offlinemaps.OfflineItem;
import io.quavadex.shared.utils.Screen;

import java.util.ArrayList;
import java.util.List;

public class OfflineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private ItemSelectedListener itemSelectedListener;

	/**
	 * This is the same list object passed to the constructor, so swap clears and refills the
	 * caller's list too.
	 */
	List<OfflineItem> data;
	Context context;

	/**
	 * When true, row 0 is the header and each item row reads data at position - 1.
	 */
	private boolean header = true;
	/**
	 * The header bar shows 10 until setProgress gives it another value.
	 */
	private int progress = 10;

	public OfflineListAdapter(final Context c, ItemSelectedListener listener,
							  final ArrayList<OfflineItem> map) {
		context = c;
		data = map;
		itemSelectedListener = listener;
	}

	public void setListener(final ItemSelectedListener l) {
		itemSelectedListener = l;
	}

	/**
	 * Copies the given list's elements into data rather than keeping the list, then rebinds every
	 * row.
	 */
	public void swap(final ArrayList<OfflineItem> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.header_offline, parent, false);
			return new Header(view);
		}
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_offline, parent, false);
		return new ViewHolderItem(view);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolderItem) {
			if (data != null && !data.isEmpty()) {
				// Example: adapter position 3 binds data index 2, because row 0 is the header.
				if (header) position--;
				final ViewHolderItem h = ((ViewHolderItem) holder);
				h.titleView.setText(data.get(position).getName());
				final String style = MapStyle.getStyleName(context, data.get(position).getStyle());
				h.styleView.setText(style);
				h.imageView.setColorFilter(MapStyle.getStyleColor(data.get(position).getStyle()));
				// The click listener reads id when clicked, not now, so setting id on the next
				// line still reports this item's id.
				h.bind(position, itemSelectedListener);
				h.id = data.get(position).getId();
			}
		} else if (holder instanceof Header) {
			((Header) holder).progressBar.setProgress(progress);
		}
	}


	/**
	 * Only row 0 is rebound, and onBindViewHolder sets the header bar to this value.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		notifyItemChanged(0);
	}

	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position)) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}


	@Override
	public int getItemCount() {
		// Header plus items: a null or empty list gives 1, and three items give 4.
		int size = header ? 1 : 0;
		if (data == null || data.isEmpty()) return size;
		return size + data.size();
	}

	/**
	 * Position 0 is the header whatever the header flag holds.
	 */
	private boolean isPositionHeader(int position) {
		return position == 0;
	}


	class Header extends RecyclerView.ViewHolder {

		ProgressBar progressBar;
		TextView textView;

		public Header(View itemView) {
			super(itemView);
			progressBar = itemView.findViewById(R.id.progressBar);
		}
	}

	/**
	 * id keeps the item id from the latest bind and is what a click reports.
	 */
	static class ViewHolderItem extends RecyclerView.ViewHolder {
		private long id;
		private TextView titleView, styleView;
		private ImageView imageView;

		ViewHolderItem(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.text_title);
			styleView = itemView.findViewById(R.id.text_style);
			imageView = itemView.findViewById(R.id.image_view);
		}

		void bind(int position, ItemSelectedListener listener) {

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemSelected(id);
					}

				}
			});
		}
	}

	/**
	 * Callback received when a list item is clicked.
	 */
	public interface ItemSelectedListener {

		/**
		 * Callback invoked with the selected item.
		 *
		 * @param item The ID of the selected list item
		 */
		void onItemSelected(long item);
	}

	/**
	 * Runs after each child is laid out. On a round screen it pulls both sides of a LinearLayout
	 * row inward so the row fits inside the circle at its height on screen.
	 */
	public static class CircularLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

		private int mLayoutWidth;
		private int mLayoutHeight;
		private RecyclerView mParentView;
		private boolean mIsScreenRound;
		float offset = 0.0F;
		private int diameter;

		public CircularLayoutCallback(Context context) {
			// diameter is read from the display width only on round screens; elsewhere it stays 0
			// and onLayoutFinished leaves rows as they are.
			mIsScreenRound = context.getResources().getConfiguration().isScreenRound();
			if (mIsScreenRound) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				diameter = metrics.widthPixels;
			}
		}

		@Override
		public void onLayoutFinished(View child, RecyclerView parent) {
			// Parent width and height are read again only when the callback sees a different
			// RecyclerView.
			if (mParentView != parent) {
				mParentView = parent;
				mLayoutWidth = mParentView.getWidth();
				mLayoutHeight = mParentView.getHeight();
			}
			if (child instanceof LinearLayout) {
				if (mIsScreenRound) {
					int[] location = new int[2];
					child.getLocationOnScreen(location);
					// The inset comes from the circle's diameter, the row's top on screen and its
					// height, and the row then spans from that inset to the same inset short of
					// the right side.
					float edge = Screen.getRoundScreenEdge(diameter, location[1], child.getHeight());
					child.setLeft((int) edge);
					child.setRight((int) (diameter - edge));
				}
			}
		}
	}

}
