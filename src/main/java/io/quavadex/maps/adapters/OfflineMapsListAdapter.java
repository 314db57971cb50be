/*
 * Lists downloadable offline maps keyed by id under a header progress row, and turns a tap on a
 * row or on its delete, download or cancel button into one listener call carrying the map id and
 * an action code. Rows follow the LongSparseArray's key order, offset by one for the header, and
 * the keys serve as stable ids. Each holder remembers the id and state it last showed, so a rebind
 * changes title and visibility only when these differ, while the size label and percentage are
 * refreshed every bind. CircularLayoutCallback moves the header's left edge inward on round
 * screens.
 */
package io.quavadex.maps.adapters;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.quavadex.maps.R;
import io.quavadex.offlinemaps.MapStyle;
import io.quavadex.offlinemaps.Offline;
import io.quavadex.shared.utils.Screen;

import timber.log.Timber;

public class OfflineMapsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	/**
	 * Action codes passed to ItemListener.onItemCommand; DELETE shares the value 0 with
	 * TYPE_HEADER, but the two are used apart.
	 */
	public static final int DELETE = 0;
	public static final int DOWNLOAD = 1;
	public static final int CANCEL = 2;
	public static final int CLICKED = 3;

	private static final int TYPE_ITEM = 1;
	/**
	 * 1048576 bytes, so 5242880 completed bytes show as 5.0mb.
	 */
	private static final double MEGABYTE = Math.pow(1024, 2);
	private Context context;
	public ItemListener itemListener;

	private boolean header = true;
	private int progress = 10;
	private LongSparseArray<Offline> data;

	public OfflineMapsListAdapter(final Context c, final ItemListener listener, final LongSparseArray<Offline> map) {
		context = c;
		data = map;
		itemListener = listener;
		// With stable ids, getItemId must give the same value for the same map on every call.
		setHasStableIds(true);
	}

	/**
	 * Rebinding every row is what hands the new listener to the holders shown now, through bind.
	 */
	public void setListener(final ItemListener l) {
		itemListener = l;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the given array itself rather than a copy, then redraws all rows.
	 */
	public void setData(final LongSparseArray<Offline> list) {
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_offline_map_header, parent, false);
			return new Header(view);
		}
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_offline_map, parent, false);
		return new ViewHolderItem(view);
	}

	@Override
	public long getItemId(final int position) {
		// Row 0 is the header and gets -1; row n uses the nth key, so position 2 gives keyAt(1).
		if (position == 0) return -1;
		if (data != null) {
			return data.keyAt(position - 1);
		}
		// With no data the base class gives RecyclerView.NO_ID.
		return super.getItemId(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolderItem) {
			if (data != null && data.size() > 0) {
				final int pos = header ? position - 1 : position;
				final ViewHolderItem h = ((ViewHolderItem) holder);
				final long key = data.keyAt(pos);
				final Offline offline = data.get(key);
				Timber.d("update view, state %d", offline.getState());
				// Title and style are set only when the holder moves to a different id. State is
				// reset to UNKNOWN so that the visibility switch below runs again for the new
				// item.
				if (h.id != data.get(key).getId()) {
					h.id = data.get(key).getId();
					h.titleView.setText(offline.getName());
					h.style = MapStyle.getStyleName(context, offline.getStyle());
					h.imageView.setColorFilter(MapStyle.getStyleColor(offline.getStyle()));
					h.state = Offline.UNKNOWN;
				}
				// The listener is set on every bind, so one set later reaches the shown rows.
				h.bind(itemListener);
				// Visibility changes only when the state changes. Both downloading states show
				// cancel and the progress bar, indeterminate without a known count. INCOMPLETE
				// shows delete and download, and COMPLETE shows only delete. Any other value
				// leaves the views as they were.
				if (h.state != offline.getState()) {
					h.state = offline.getState();
					Timber.d("view state different %d", h.state);
					switch (h.state) {
						case Offline.DOWNLOADING_UNKNOWN_COUNT:
							h.imageViewDelete.setVisibility(View.INVISIBLE);
							h.imageViewCancel.setVisibility(View.VISIBLE);
							h.imageViewDownload.setVisibility(View.INVISIBLE);
							h.progressBar.setVisibility(View.VISIBLE);
							h.progressBar.setIndeterminate(true);
							break;
						case Offline.DOWNLOADING:
							h.imageViewDelete.setVisibility(View.INVISIBLE);
							h.imageViewCancel.setVisibility(View.VISIBLE);
							h.imageViewDownload.setVisibility(View.INVISIBLE);
							h.progressBar.setVisibility(View.VISIBLE);
							h.progressBar.setIndeterminate(false);
							break;
						case Offline.INCOMPLETE:
							h.imageViewDelete.setVisibility(View.VISIBLE);
							h.imageViewCancel.setVisibility(View.INVISIBLE);
							h.imageViewDownload.setVisibility(View.VISIBLE);
							h.progressBar.setIndeterminate(false);
							h.progressBar.setVisibility(View.INVISIBLE);
							break;
						case Offline.COMPLETE:
							h.imageViewDelete.setVisibility(View.VISIBLE);
							h.imageViewCancel.setVisibility(View.INVISIBLE);
							h.imageViewDownload.setVisibility(View.INVISIBLE);
							h.progressBar.setIndeterminate(false);
							h.progressBar.setVisibility(View.INVISIBLE);
							break;
					}
				}
				// With no completed bytes the label ends up as the style name followed by one
				// space.
				String download = "";
				if (offline.getCompletedResourceSize() > 0) {
					// String.format without a Locale uses the default locale, so the decimal
					// separator can differ by device.
					download = String.format("%.1fmb", offline.getCompletedResourceSize() / MEGABYTE);
				}
				// While DOWNLOADING the percentage is applied on every bind, against the max of 100
				// set in the holder.
				if (h.state == Offline.DOWNLOADING) {
					Timber.d("progress %d", offline.getPercentage());
					h.progressBar.setProgress(offline.getPercentage());
				}
				// h.style was cached when the holder last changed id, so only the size part is
				// rebuilt here.
				h.styleView.setText(h.style + " " + download);
			}
		} else if (holder instanceof Header) {
			((Header) holder).progressBar.setProgress(progress);
		}
	}

	/**
	 * The header is rebound only when the value really changes.
	 */
	public void setProgress(int p) {
		if (progress != p) {
			progress = p;
			notifyItemChanged(0);
		}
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
		int size = header ? 1 : 0;
		// Same count as position mapping: one header row plus one row per key, so an empty array
		// gives 1.
		if (data == null || data.size() <= 0) return size;
		return size + data.size();
	}

	private boolean isPositionHeader(final int position) {
		return position == 0;
	}


	class Header extends RecyclerView.ViewHolder {

		ProgressBar progressBar;

		public Header(final View itemView) {
			super(itemView);
			progressBar = itemView.findViewById(R.id.progressBar);
		}
	}

	/**
	 * One listener serves the row frame and its three buttons, telling them apart by view id.
	 */
	static class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * Starts at -1, so the first bind sees a different id and fills in title, style and icon
		 * colour.
		 */
		private long id = -1;
		private FrameLayout frameLayout;

		private TextView titleView, styleView;
		private ImageView imageView;
		private ItemListener listener;
		private ProgressBar progressBar;
		private ImageView imageViewDelete, imageViewDownload, imageViewCancel;
		private String style;
		private int state = 0;

		ViewHolderItem(final View itemView) {
			super(itemView);
			frameLayout = itemView.findViewById(R.id.frame_layout);
			titleView = itemView.findViewById(R.id.text_title);
			styleView = itemView.findViewById(R.id.text_style);
			imageView = itemView.findViewById(R.id.image_view);
			progressBar = itemView.findViewById(R.id.progress_bar);
			// A max of 100 lets the download percentage be passed to the bar unchanged.
			progressBar.setMax(100);
			imageViewDelete = itemView.findViewById(R.id.imageDelete);
			imageViewDownload = itemView.findViewById(R.id.imageDownload);
			imageViewCancel = itemView.findViewById(R.id.imageCancel);

			frameLayout.setOnClickListener(this);
			imageViewDelete.setOnClickListener(this);
			imageViewDownload.setOnClickListener(this);
			imageViewCancel.setOnClickListener(this);
		}

		void bind(final ItemListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(final View view) {
			// A click with no listener set is dropped, and the id sent is the one from the latest
			// bind.
			switch (view.getId()) {
				case R.id.frame_layout:
					if (listener != null) {
						listener.onItemCommand(id, CLICKED);
					}
					break;
				case R.id.imageDelete:
					if (listener != null) {
						listener.onItemCommand(id, DELETE);
					}
					break;
				case R.id.imageDownload:
					if (listener != null) {
						listener.onItemCommand(id, DOWNLOAD);
					}
					break;
				case R.id.imageCancel:
					if (listener != null) {
						listener.onItemCommand(id, CANCEL);
					}
					break;
			}
		}
	}

	/**
	 * Callback received when a list item or one of its buttons is clicked.
	 */
	public interface ItemListener {
		/**
		 * Callback invoked with the selected item and the requested command.
		 *
		 * @param id     the ID of the selected item
		 * @param action one of DELETE, DOWNLOAD, CANCEL or CLICKED
		 */
		void onItemCommand(long id, int action);
	}

	/**
	 * On a round screen, after layout, only the row at adapter position 0, the header, gets its
	 * left edge moved in to the circle; the right edge is left alone.
	 */
	public static class CircularLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

		private int mLayoutWidth;
		private int mLayoutHeight;
		private RecyclerView mParentView;
		private boolean mIsScreenRound;
		float offset = 0.0F;
		private int diameter;

		public CircularLayoutCallback(final Context context) {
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
		public void onLayoutFinished(final View child, final RecyclerView parent) {
			if (mParentView != parent) {
				mParentView = parent;
				mLayoutWidth = mParentView.getWidth();
				mLayoutHeight = mParentView.getHeight();
			}
			// getChildAdapterPosition gives NO_POSITION, -1, for a child no longer tied to the
			// adapter, so such a child is left unchanged.
			int pos = parent.getChildAdapterPosition(child);
			if (mIsScreenRound && pos == 0) {
				int[] location = new int[2];
				child.getLocationOnScreen(location);
				float edge = Screen.getRoundScreenEdge(diameter, location[1], child.getHeight());
				child.setLeft((int) edge);
			}
		}
	}

}
