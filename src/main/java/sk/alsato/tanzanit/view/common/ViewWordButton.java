/*
 * Draws the content description as centred text on an image button and grows the measured size to
 * fit that text plus padding. The text is 14 sp, black when enabled and gray when disabled. When
 * the content description is null, both measuring and drawing keep the plain ImageButton result.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import sk.alsato.tanzanit.R;

/**
 * ImageButton that has no art: its face is its content description, a word that says what it
 * does. The code still finds an ImageButton under the same id.
 */
public class ViewWordButton extends AppCompatImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewWordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiplying by scaledDensity makes 14 a size in sp, so the text follows the user's font
        // scale.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        int width = (int) paint.measureText(word.toString()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        // Math.max keeps the button's own measured size when it is larger than the text.
        // resolveSize then bounds the result by the parent's spec, and an exact size from the
        // parent wins.
        setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getMeasuredHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        paint.setColor(getResources().getColor(isEnabled() ? R.color.COLOR_BLACK1 : R.color.COLOR_GRAY2));
        // ascent is negative. With height 48, ascent -13 and descent 3, the baseline is 24 - (3 -
        // 13) / 2 = 29, which centres the glyph box vertically.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(word.toString(), getWidth() / 2f, baseline, paint);
    }
}
