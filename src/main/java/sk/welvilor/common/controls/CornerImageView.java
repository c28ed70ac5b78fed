/*
 * Clips the drawn image to a rectangle whose top corners, bottom corners or both are rounded with
 * the public radius; a radius of 0 or both flags off gives a plain rectangle.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CornerImageView extends AppCompatImageView {

    public float radius = 0f;
    public boolean roundTop = true;
    public boolean roundBottom = false;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // addRoundRect reads eight values as x and y radius pairs for the top-left, top-right,
        // bottom-right and bottom-left corners, so indices 0 to 3 are the top corners and 4 to 7
        // the bottom ones.
        float[] radii = new float[8];
        radii[0] = 0;
        radii[1] = 0;
        radii[2] = 0;
        radii[3] = 0;
        radii[4] = 0;
        radii[5] = 0;
        radii[6] = 0;
        radii[7] = 0;

        if (roundTop) {
            radii[0] = radius;
            radii[1] = radius;
            radii[2] = radius;
            radii[3] = radius;
        }
        if (roundBottom) {
            radii[4] = radius;
            radii[5] = radius;
            radii[6] = radius;
            radii[7] = radius;
        }
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        // The clip is set before the image is drawn, so it applies to the image.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
