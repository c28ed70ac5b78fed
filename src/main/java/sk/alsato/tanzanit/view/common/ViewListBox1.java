/*
 * A titled list box made of a ViewBox1 toolbar, a ViewItemTableHeader1 column header and a
 * LinearLayout holding rows identified by integer tags, built from the view_list_box1 layout. The
 * title read from XML is applied in onFinishInflate, which also exposes the toolbar's buttons.
 * Click listeners are forwarded to the toolbar.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;

public class ViewListBox1 extends LinearLayout {

    /**
     * box and toolbar refer to the same ViewBox1.
     */
    public ViewBox1 box;
    public ViewBox1 toolbar;
    public Button button;
    public LinearLayout dataContainer;
    public Button firstButton;
    public Button secondButton;

    public ViewItemTableHeader1 titleHeader;

    private View.OnClickListener clickListener;

    private String title;

    public ViewListBox1(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
        readAttributes(context  , attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                AttrIds.attrIds,
                0, 0);

        try {
            // Index 3 of AttrIds.attrIds is the title.
            title = a.getString(3);
        } finally {
            a.recycle();
        }

    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_list_box1, this ,true);
    }

    /**
     * Overwrites any tag the row already had with the Integer tag used by findRowByTag and
     * removeRowByTag.
     */
    public void addRow(View row, int tag){
        row.setTag(tag);

        dataContainer.addView(row);
    }

    /**
     * Scans rows in order and returns the first whose tag is an Integer equal to tag, or null if
     * none matches; rows with no tag or a non-Integer tag are skipped. Tags are not checked for
     * uniqueness, so later duplicates are never found.
     */
    public View findRowByTag(int tag) {

        int count = dataContainer.getChildCount();
        for(int i=0; i<count; i++) {

            View v = dataContainer.getChildAt(i);

            if (v.getTag() != null) {
                if((v.getTag() instanceof Integer) && ((Integer) v.getTag()) == tag) {
                    return v;
                }
            }
        }

        return null;
    }

    /**
     * Removes only the first matching row and returns true, or false if none matches; returning
     * right after removeView also avoids reading indices that shifted during removal.
     */
    public boolean removeRowByTag(int tag) {

        int count = dataContainer.getChildCount();
        for(int i=0; i<count; i++) {

            View v = dataContainer.getChildAt(i);

            if (v.getTag() != null) {
                if((v.getTag() instanceof Integer) && ((Integer) v.getTag()) == tag) {
                    dataContainer.removeView(v);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        box = toolbar = (ViewBox1) findViewById(R.id.vBox);
        titleHeader = (ViewItemTableHeader1) findViewById(R.id.vTitles);
        dataContainer = (LinearLayout) findViewById(R.id.tvData);

        box.setTitle(title);
        box.ownerView = this;
        box.setOnClickListener(clickListener);

        firstButton = box.firstButton;
        secondButton = box.secondButton;
        // button is another name for the toolbar's first button.
        button = firstButton;

        Button thirdButton = box.thirdButton;
    }

    public void setTitle(int titleResId){
        box.setTitle(titleResId);
    }

    public void setTitle(String title){
        box.setTitle(title);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Uses box, so this is valid only after inflation.
        this.clickListener = l;

        box.setOnClickListener(l);
    }

}
