/*
 * Packs an offline region's id, name, style, size and tile count into an Intent that opens this
 * activity, then on creation reads them back and shows them in an OfflineAreaFragment. newIntent
 * and onCreate must use the same keys; a missing id reads as -1 and missing numbers read as 0.
 */
package io.quavadex.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.quavadex.maps.fragments.OfflineAreaFragment;

public class OfflineRegionActivity extends Activity {
	public static final String ARG_ID = "id";
	private static final String ARG_NAME = "name";
	private static final String ARG_FILE_SIZE = "fileSize";
	private static final String ARG_TILE_COUNT = "tileCount";
	private static final String ARG_MAP_STYLE = "mapStyle";

	public static Intent newIntent(Activity activity, long id, String name, int style, int size, int tileCount) {
		Intent intent = new Intent(activity, OfflineRegionActivity.class);
		intent.putExtra(ARG_NAME, name);
		intent.putExtra(ARG_ID, id);
		intent.putExtra(ARG_MAP_STYLE, style);
		intent.putExtra(ARG_FILE_SIZE, size);
		intent.putExtra(ARG_TILE_COUNT, tileCount);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final OfflineAreaFragment offlineAreaFragment = OfflineAreaFragment.newInstance(
				intent.getLongExtra(ARG_ID, -1),
				intent.getStringExtra(ARG_NAME),
				intent.getIntExtra(ARG_MAP_STYLE, 0),
				intent.getIntExtra(ARG_FILE_SIZE, 0),
				intent.getIntExtra(ARG_TILE_COUNT, 0));
		// replace puts the fragment into android.R.id.content, the activity's root view, so the
		// activity needs no layout of its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, offlineAreaFragment).commit();
	}
}
