package io.quavadex.maps.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.quavadex.maps.BuildConfig;
import io.quavadex.maps.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AboutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AboutFragment extends android.app.Fragment implements WearFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AboutFragment.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textViewAbout = view.findViewById(R.id.textView);
        // The app and map SDK versions fill the placeholders of R.string.about_fragment. The SDK
        // version is a literal, so it has to be kept in step with the build by hand.
        textViewAbout.setText(getString(R.string.about_fragment, BuildConfig.VERSION_NAME,
                "Mapbox/5.2.0"));
        return view;
    }

    /**
     * Required by WearFragment; nothing on this screen changes in ambient mode, so all three
     * callbacks are empty.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {

    }

    @Override
    public void onExitAmbient() {

    }

    @Override
    public void onUpdateAmbient() {

    }
}
