/*
 * Shows the settings list for map style, density and compass rotation, each stored as an int index
 * into its string array in the default SharedPreferences. onCreateView builds the three items from
 * the current preference values and gives them to WearableListAdapter. Tapping a row advances its
 * value, wraps at the end and saves it. A density change also rescales the screen and recreates
 * the activity. onStyleLoaded flashes the background when the given style matches the first item's
 * value.
 */
package io.quavadex.maps.fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.quavadex.maps.MapActivity;
import io.quavadex.maps.R;
import io.quavadex.maps.adapters.WearableListAdapter;
import io.quavadex.shared.utils.Screen;
import io.quavadex.shared.utils.Settings;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment implements WearableListView.ClickListener,
        WearFragment {

    public static final String[] PREFERENCES = {
            Settings.MAPSTYLE
    };

    private SharedPreferences preferences;
    private TextView header;
    private WearableListView listView;
    private View rootView;

    /**
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Read again on every view creation, so the items start from the stored values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // the preference key of each item is also its SharedPreferences key
        WearableListAdapter.SettingsItem[] settingsItems = {
                new WearableListAdapter.SettingsItem(
                        getString(R.string.settings_style) + ": ",
                        Settings.MAPSTYLE,
                        getResources().getStringArray(R.array.style),
                        new int[]{R.drawable.ic_map_style_24dp},
                        Settings.getMapStyle(preferences)),
                new WearableListAdapter.SettingsItem(
                        getString(R.string.settings_density) + ": ",
                        Settings.APP_DENSITY,
                        getResources().getStringArray(R.array.density),
                        new int[]{R.drawable.ic_zoom_out_24dp},
                        Settings.getDensity(preferences)),
                new WearableListAdapter.SettingsItem(
                        getString(R.string.settings_rotate) + ": ",
                        Settings.ROTATE,
                        getResources().getStringArray(R.array.rotate),
                        new int[]{R.drawable.ic_map_compass_white_24dp},
                        Settings.getCompassMode(preferences)),
        };

        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        header = rootView.findViewById(R.id.textView);
        header.setText(getString(R.string.settings));

        listView = rootView.findViewById(R.id.wearable_list);

        listView.addOnScrollListener(new WearableListView.OnScrollListener() {

            @Override
            public void onScroll(int verticalDistance) {
                // Moving the header by each scroll delta makes it scroll with the list instead of
                // staying fixed.
                header.setY(header.getY() - verticalDistance);
            }

            @Override
            public void onScrollStateChanged(int i) {

            }

            @Override
            public void onCentralPositionChanged(int i) {

            }

            @Override
            public void onAbsoluteScrollChange(int i) {

            }
        });
        listView.setAdapter(new WearableListAdapter(getActivity(), settingsItems));
        // Once a gesture is seen as a scroll, the list keeps the rest of it.
        listView.setGreedyTouchMode(true);
        listView.setClickListener(this);

        return rootView;
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The row tag is used as the index into the settings items; cases 0 to 2 follow the order
        // of settingsItems.
        Integer tag = (Integer) viewHolder.itemView.getTag();
        int value;
        WearableListAdapter adapter = (WearableListAdapter) listView.getAdapter();
        WearableListAdapter.SettingsItem item = adapter.getSettingsItem(tag);
        Log.i("settings", "onClick " + tag);

        SharedPreferences.Editor editor;
        switch (tag) {
            case 0:
                // the position in the value list is stored as the value
                value = item.value < item.stringValues.length - 1 ? item.value + 1 : 0;
                adapter.setValue(tag, value);

                editor = preferences.edit();
                editor.putInt(item.preference, value);
                editor.apply();
                break;
            case 1:
                value = item.value < item.stringValues.length - 1 ? item.value + 1 : 0;
                adapter.setValue(tag, value);

                // apply updates the in-memory preferences at once, so getDensityValue below
                // already sees the new index even though the disk write comes later.
                editor = preferences.edit();
                editor.putInt(item.preference, value);
                editor.apply();

                // The stored index is turned into a density value and passed with
                // MapActivity.defaultDensity. The activity is then recreated so every view is laid
                // out again at the new density.
                Screen.changeDensity(getContext(), Settings.getDensityValue(getContext(),
                        preferences, MapActivity.defaultDensity));
                getActivity().recreate();
                break;
            case 2:
                value = item.value < item.stringValues.length - 1 ? item.value + 1 : 0;
                adapter.setValue(tag, value);

                editor = preferences.edit();
                editor.putInt(item.preference, value);
                editor.apply();
                break;
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {

    }

    @Override
    public void onExitAmbient() {

    }

    @Override
    public void onUpdateAmbient() {

    }

    /**
     * Flashes the background only when mapStyle equals the stored index of the first item, the map
     * style.
     */
    public void onStyleLoaded(int mapStyle) {

        WearableListAdapter adapter = (WearableListAdapter) listView.getAdapter();
        WearableListAdapter.SettingsItem item = adapter.getSettingsItem(0);

        if (item.value == mapStyle) {

            // Custom style loaded => Animate rootView background
            ObjectAnimator colorAnim = ObjectAnimator.ofArgb(rootView, "backgroundColor", new int[]{
                    getActivity().getColor(R.color.fragment_background),
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    getActivity().getColor(R.color.fragment_background)
            });
            colorAnim.setDuration(3000);
            colorAnim.start();
        }
    }
}
