/*
 * Styles one wearable list row by its distance from the list centre. A centred row gets a 23 dp
 * circle, and its circle border, icon tint and label turn white. Any other row gets an 18 dp
 * circle and grey colours. The circle and label views are looked up in onFinishInflate, so the
 * proximity callbacks need inflation to have finished first, or they act on null fields.
 */
package io.quavadex.maps.views;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.quavadex.maps.R;
import io.quavadex.shared.utils.Screen;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private CircledImageView mCircle;
    private TextView mName;
    private float mScale;

    /**
     * Both colours are read from resources when the instance is built, before any constructor body
     * runs, and are then reused by every proximity callback.
     */
    private final int mFadedCircleColor = getResources().getColor(R.color.grey);
    private final int mChosenCircleColor = getResources().getColor(R.color.white);

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill the fields used by both proximity callbacks, so the layout must
        // contain views with these ids.
        mCircle = findViewById(R.id.circle);
        mName = findViewById(R.id.name);
    }


    @Override
    public void onCenterPosition(boolean b) {
        // The radius goes through Screen.dpToPixelBucket, so the 23 dp here and the 18 dp below
        // are in dp, not pixels.
        mCircle.setCircleRadius(Screen.dpToPixelBucket(23, getContext()));
        mCircle.setImageTint(mChosenCircleColor);
        mCircle.setCircleBorderColor(mChosenCircleColor);
        mName.setTextColor(mChosenCircleColor);
        mCircle.invalidate();
    }

    @Override
    public void onNonCenterPosition(boolean b) {
        mCircle.setCircleRadius(Screen.dpToPixelBucket(18, getContext()));
        mCircle.setImageTint(mFadedCircleColor);
        mCircle.setCircleBorderColor(mFadedCircleColor);
        mCircle.invalidate();
        mName.setTextColor(mFadedCircleColor);
    }
}
