/*
 * Reports every scroll change to one optional listener, passing the current offsets from
 * getScrollX and getScrollY rather than the old ones.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private OnScrollingListener scrollListener;
    public interface OnScrollingListener {
        void onScrolled(CustomHorizontalScrollView scrollView, int l, int t);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, getScrollX(), getScrollY());
        }
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnScrollingListener(OnScrollingListener l) {
        scrollListener = l;
    }
}
