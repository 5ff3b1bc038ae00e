/*
 * Clips what the image view paints to a rounded rectangle the size of the view. The rectangle is
 * rebuilt on every draw from the current width and height, and the corner radius is read once from
 * resources.
 */
package ru.galleza.radiomcc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.galleza.radiomcc.R;

/**
 * ImageView that draws its image with corners rounded by R.dimen.default_radius.
 */
public class RoundedCornersImageView extends ImageView {

    private final float radius;

    private final Path path = new Path();

    private final RectF bounds = new RectF();

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getDimension converts the dimen resource to pixels for this screen's density, so the
        // rounding looks the same on any display.
        radius = getResources().getDimension(R.dimen.default_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset before adding the round rect, or each frame would add another shape to the path;
        // rebuilding it on every draw means a change of size takes effect on the next frame.
        path.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
