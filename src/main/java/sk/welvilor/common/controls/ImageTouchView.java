/*
 * Shows its drawable through an image matrix that the user changes by touch: one finger pans, two
 * fingers pinch-zoom about the view center, a double tap steps the zoom, and a single tap reports
 * the tapped point in image pixels. The matrix is the only record of zoom and position. Every
 * change goes through zoomTo or postTranslate and then constrainTranslation, which keeps the image
 * against the view edges and applies the matrix to the view. Setting an image reruns setup for its
 * size, and each layout in setFrame resets the matrix to fit the view and sets the minimum zoom.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Date;

public class ImageTouchView extends AppCompatImageView implements View.OnTouchListener {
    private float baseScale;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    private GestureDetector gestureDetector;

    private Matrix matrix;
    /**
     * Scratch buffer that getMatrixValue fills on every read.
     */
    private final float[] matrixValues = new float[9];
    private float minScale;
    private float maxScale = 10;
    private float doubleTapScale = 1f;
    private int lastX;
    private int lastY;
    private float lastDistance;
    /**
     * Set once two fingers are down; while it is set, one-finger moves do not pan, until an up
     * event leaves at most one pointer.
     */
    private boolean scaling;
    private OnImageClickListener imageClickListener;
    private long lastTapTime;
    private Context context;
    String logTag = "ScaleImageView";
    public boolean keepZoomOnLayout = false;
    /**
     * When true, or when keepZoomOnLayout is set, the next setFrame zooms in after fitting; it is
     * cleared after every layout.
     */
    boolean fitPending = false;

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // setup runs after context is stored, because the gesture detector is built with it.
        setup();
    }

    /**
     * Return the length of the view's diagonal
     */
    private float getDiagonal() {

        return (float) Math.sqrt(this.viewWidth * this.viewWidth + this.viewHeight * this.viewHeight);
    }

    /***
     * Get distance between two points
     */
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Initialize the matrix, the image size and the gesture handling
     */
    private void setup() {
        setScaleType(ImageView.ScaleType.MATRIX);
        if (matrix == null) matrix = new Matrix();
        Drawable d = getDrawable();

        if (d != null) {
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();
            // The touch listener is only attached when there is a drawable to measure.
            setOnTouchListener(this);
        }

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap (MotionEvent event) {
                        doubleTapZoom((int) event.getX(), (int) event.getY());
                        constrainTranslation();
                        return super.onDoubleTap(event);
                    }

                    @Override
                    public boolean onSingleTapConfirmed (MotionEvent event) {
                        lastTapTime = new Date().getTime();
                        int eventX = (int)event.getX();
                        int eventY = (int)event.getY();
                        // The matrix is only ever scaled by equal factors on both axes, so
                        // MSCALE_X serves for both.
                        float scale = getMatrixValue(matrix, Matrix.MSCALE_X);
                        float transx = getMatrixValue(matrix, Matrix.MTRANS_X);
                        float transy = getMatrixValue(matrix, Matrix.MTRANS_Y);
                        // Maps the tap back to image pixels: with scale 2 and translation -100, a
                        // tap at x 300 gives (300 + 100) / 2 = 200. Points right of or below the
                        // image become -9999; points left of or above it stay negative.
                        float x = (eventX-transx)/scale;
                        float y = (eventY-transy)/scale;
                        if (x >= ImageTouchView.this.imageWidth)
                            x = -9999;
                        if (y >= ImageTouchView.this.imageHeight)
                            y = -9999;
                        if (imageClickListener != null) imageClickListener.onImageClick(x,y);
                        return super.onSingleTapConfirmed(event);
                    }

                });
    }

    /**
     * Return the current scale of the image
     */
    protected float getScale() {

        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Return the current horizontal translation of the image
     */
    public float getTranslateX() {

        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    /**
     * Return the current vertical translation of the image
     */
    protected float getTranslateY() {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    public void constrainTranslation() {
        // On each axis, an image larger than the view gets its translation clamped between view
        // size minus image size and 0; a smaller one ends at 0 and is then centered. Example: in a
        // view 1000 wide, an image shown 600 wide ends at 0 and then moves by 200. An image 1500
        // wide at translation -700 is clamped to -500.
        int width = (int) (imageWidth * getScale());
        int height = (int) (imageHeight * getScale());
        if (getTranslateX() < -(width - viewWidth))
            matrix.postTranslate(-(getTranslateX() + width - viewWidth), 0);
        if (getTranslateX() > 0)
            matrix.postTranslate(-getTranslateX(), 0);
        if (getTranslateY() < -(height - viewHeight))
            matrix.postTranslate(0, -(getTranslateY() + height - viewHeight));
        if (getTranslateY() > 0)
            matrix.postTranslate(0, -getTranslateY());
        if (width < viewWidth)
            matrix.postTranslate((viewWidth - width) / 2, 0);
        if (height < viewHeight)
            matrix.postTranslate(0, (viewHeight - height) / 2);
        setImageMatrix(matrix);
    }

    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    protected void doubleTapZoom(int x, int y) {
        float targetScale = getScale()+0.1f;
        // Three steps: below the double-tap zoom it jumps there, below the maximum it jumps to the
        // maximum, and otherwise it returns to the minimum and refits. Example with maxScale 10
        // and doubleTapScale 5.5: a scale of 1 goes to 5.5, 5.5 goes to 10, and 10 resets.
        if (targetScale < doubleTapScale)
            targetScale = doubleTapScale;
        else if (targetScale < maxScale)
            targetScale = maxScale;
        else {
            // zoomTo takes a factor relative to the current scale, hence the division by getScale.
            zoomTo(minScale/getScale(), x, y);
            float fitScale = maxScale / getScale();
            if (imageHeight * fitScale > viewHeight)
                fitScale = Math.min(fitScale, (float) viewHeight / imageHeight);
            if (imageWidth * fitScale > viewWidth)
                fitScale = Math.min(fitScale, (float) viewWidth / imageWidth);
            zoomTo(fitScale, viewWidth / 2, viewHeight / 2);
            return;
        }
        zoomTo(targetScale/getScale(), x, y);
    }

    public void zoomTo(float scale, int x, int y) {
        // Factors that would go below minScale are ignored, as are enlarging factors that would go
        // past maxScale.
        if (getScale() * scale < minScale)
            return;
        if (scale >= 1 && getScale() * scale > maxScale)
            return;
        matrix.postScale(scale, scale);
        // The two translations keep the view center fixed and then move the point at x, y to the
        // center. Example: view 1000 wide, x 700, factor 2: after scaling, 700 lies at 1400, the
        // first shift brings it to 900 and the second to 500.
        matrix.postTranslate(-(viewWidth * scale - viewWidth) / 2,
                -(viewHeight * scale - viewHeight) / 2);
        matrix.postTranslate(-(x - viewWidth / 2) * scale, 0);
        matrix.postTranslate(0, -(y - viewHeight / 2) * scale);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that the gesture detector reports as handled stop here, before any pan or zoom.
        if (gestureDetector.onTouchEvent(event))
            return true;
        float currentDistance;
        int pointerCount = event.getPointerCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_POINTER_DOWN:

            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (pointerCount >= 2) {
                    lastDistance = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1));
                    scaling = true;
                } else {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                }
                // a new touch is then handled like a move
            case MotionEvent.ACTION_MOVE:
                if (pointerCount >= 2 && scaling) {
                    currentDistance = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1));
                    // The change in finger distance, relative to the view diagonal, gives the
                    // factor, which is then squared. Example: a diagonal of 1000 and fingers 50 px
                    // further apart give 1.05, squared 1.1025.
                    float destScale = (currentDistance - lastDistance)
                            / getDiagonal() + 1;
                    lastDistance = currentDistance;
                    destScale *= destScale;
                    zoomTo(destScale, viewWidth / 2, viewHeight / 2);
                } else {
                    // After a pinch, the remaining finger does not pan until the last finger
                    // lifts.
                    if (scaling)
                        return true;
                    int distanceX = lastX - (int) event.getX();
                    int distanceY = lastY - (int) event.getY();
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // The pan only changes the matrix; constrainTranslation after the switch
                    // clamps it and applies it to the view.
                    matrix.postTranslate(-distanceX, -distanceY);
                    Log.w(logTag, "distanceX=" + distanceX);
                    Log.w(logTag, "distanceY=" + distanceY);
                }
                break;
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_POINTER_2_UP:
                // The count includes the pointer being lifted, so lifting one of two fingers
                // leaves scaling set; only the last finger's up clears it.
                if (event.getPointerCount() <= 1)
                    scaling = false;
                return true;
            default:
                return true;
        }
        constrainTranslation();
        return true;
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        viewWidth = r - l;
        viewHeight = b - t;
        matrix.reset();
        baseScale = (float)viewWidth / imageWidth;
        // Fits the image width without ever enlarging past scale 1; if the resulting height would
        // overflow the view, the height is fitted instead. Example: view 1000 by 800 and image
        // 2000 by 1000 give 0.5, leaving a height of 500, which fits.
        baseScale = Math.min(baseScale, 1f);
        int xOffset = 0;
        int yOffset = 0;
        if (imageHeight * baseScale > viewHeight) {
            baseScale = (float) viewHeight / imageHeight;
            matrix.postScale(baseScale, baseScale);
            xOffset = (r - viewWidth) / 2;
        } else {
            matrix.postScale(baseScale, baseScale);
            yOffset = (b - viewHeight) / 2;
        }
        matrix.postTranslate(xOffset, yOffset);
        setImageMatrix(matrix);
        minScale = baseScale;
        zoomTo(minScale, viewWidth / 2, viewHeight / 2);
        constrainTranslation();
        if ((fitPending || keepZoomOnLayout)) {
            baseScale = maxScale/getScale();
            if (imageHeight * baseScale > viewHeight) {
                baseScale = Math.min(baseScale, (float) viewHeight / imageHeight);
            }
            if (imageWidth * baseScale > viewWidth) {
                baseScale = Math.min(baseScale, (float) viewWidth / imageWidth);
            }
            zoomTo(baseScale, viewWidth / 2, viewHeight / 2);
            // The double-tap zoom sits halfway between the factor just applied and maxScale; for
            // example, factor 2 and maxScale 10 give 6.
            doubleTapScale = baseScale + (maxScale - baseScale) / 2f;
        }
        fitPending = false;
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        final Drawable previous = super.getDrawable();
        super.setImageBitmap(bm);
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each image change reruns setup to read the new size; the matrix is kept until setFrame
        // resets it.
        setup();
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        setup();
    }

    /**
     * Set the maximum zoom and derive the double-tap zoom from it
     */
    public void setMaxScale(float value) {
        this.maxScale = value;
        // Example: a value of 5 gives a double-tap zoom of 3; a later layout with keepZoomOnLayout
        // or fitPending overwrites it.
        this.doubleTapScale = 1f+((value-1f)/2f);
    }

    public void setOnImgClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }
    public interface OnImageClickListener {
        void onImageClick(float x, float y);
    }
}
