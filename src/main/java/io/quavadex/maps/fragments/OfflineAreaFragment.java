/*
 * Shows the details of one offline region and lets the user delete it. newInstance packs the id,
 * name, style, size and tile count into the fragment arguments, and onCreateView fills the labels
 * from them. The delete button sends the id back to the hosting activity as its result and then
 * finishes that activity.
 */
package io.quavadex.maps.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.quavadex.maps.R;
import io.quavadex.shared.MapStyle;

public class OfflineAreaFragment extends android.app.Fragment {
    // the fragment initialization parameters
    private static final String ARG_ID = "id";
    private static final String ARG_NAME = "name";
    private static final String ARG_MAP_STYLE = "mapStyle";
    private static final String ARG_FILE_SIZE = "fileSize";
    private static final String ARG_TILE_COUNT = "tileCount";

    private String mParam1;
    private String mParam2;

    /**
     * size and count are stored as whole numbers and later fill the placeholders of their format
     * strings; style is an int that is only turned into a name when the view is built.
     */
    public static OfflineAreaFragment newInstance(long id, String regname,
                                                  int style, int size, int count) {
        OfflineAreaFragment fragment = new OfflineAreaFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        args.putString(ARG_NAME, regname);
        args.putInt(ARG_MAP_STYLE, style);
        args.putInt(ARG_FILE_SIZE, size);
        args.putInt(ARG_TILE_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    public OfflineAreaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_offline_area, container, false);

        TextView textViewName = view.findViewById(R.id.textViewName);
        TextView textViewSize = view.findViewById(R.id.textViewSize);
        TextView textViewCount = view.findViewById(R.id.textViewCount);
        TextView textViewStyle = view.findViewById(R.id.textViewStyle);
        CircledImageView btnDelete = view.findViewById(R.id.imageButtonDelete);

        // The id is read from the arguments at tap time. The host gets RESULT_OK with the id under
        // the extra "id" and is then finished, so nothing in this fragment deletes the region
        // itself.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long id = OfflineAreaFragment.this.getArguments().getLong(ARG_ID);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("id", id);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        });

        // Without arguments the labels keep their layout text, though the delete button is still
        // wired.
        if (getArguments() != null) {
            textViewName.setText(getArguments().getString(ARG_NAME));
            textViewSize.setText(getString(R.string.offline_info_size_mb,
                    getArguments().getInt(ARG_FILE_SIZE)));
            textViewCount.setText(getString(R.string.offline_info_tile_count,
                    getArguments().getInt(ARG_TILE_COUNT)));
            // The stored style int is turned into a display name by MapStyle.getStyleName and then
            // formatted into the style string.
            textViewStyle.setText(getString(R.string.offline_info_style,
                    MapStyle.getStyleName(getArguments().getInt(ARG_MAP_STYLE))));
        }

        return view;
    }
}
