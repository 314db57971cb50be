/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image inside a circle outline of the given radius and colour. */
public class CircledImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float circleRadius;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(0xFFFFFFFF);
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setCircleBorderColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setImageTint(int tint) {
        setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(circleRadius,
                Math.min(getWidth(), getHeight()) / 2f - circlePaint.getStrokeWidth());
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        }
        super.onDraw(canvas);
    }
}
