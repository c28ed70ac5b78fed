/*
 * A search field with delete and clear buttons, built from the view_search layout, that reports
 * searches through the listener given to setOnClickListener. onFinishInflate wires the editor
 * action, the buttons and a text watcher that shows or hides the buttons as the text changes. Each
 * report is a new View carrying this view's id, tagged "DEL" when the delete button cleared the
 * text and untagged for an editor action.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;

public class ViewSearch1 extends LinearLayout {
    private Button deleteButton;
    public EditText searchField;
    public ImageButton clearButton;

    private View.OnClickListener searchListener;

    public ViewSearch1(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_search, this ,true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        deleteButton = (Button) findViewById(R.id.view_field_delete_btn);
        searchField = (EditText) findViewById(R.id.view_field_search_txt);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action and key event reaches here and is consumed by returning
                // true.
                notifySearch(null);

                return true;
            }
        });

        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // setText(null) leaves the field empty; the listener learns of it through the
                // "DEL" tag.
                searchField.setText(null);
                deleteButton.setVisibility(GONE);

                notifySearch("DEL");
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                deleteButton.setEnabled(true);

                // The delete button is shown once text appears but is not hidden when the text
                // becomes empty; only the delete handler and clearSearch hide it.
                if (s.length() > 0) {
                    deleteButton.setVisibility(VISIBLE);
                }

                // clearButton is looked up after this watcher is added; the watcher reads the
                // field only when it runs, so this works as long as no text change happens before
                // that lookup.
                clearButton.setVisibility((s.length() == 0) ? GONE : VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton = (ImageButton) findViewById(R.id.view_field_clear_btn);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing here does not notify the listener; the watcher then hides this button.
                if (searchField.getText().length() > 0) {
                    searchField.setText(null);
                }
            }
        });
    }

    private void notifySearch(String type) {
        if (searchListener != null) {
            View clickSimulator = new View(ViewSearch1.this.getContext());
            clickSimulator.setId(ViewSearch1.this.getId());

            if (type != null) {
                clickSimulator.setTag(type);
            }

            searchListener.onClick(clickSimulator);
        }
    }

    public String getText() {
        return searchField.getText().toString();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.searchListener = l;
    }

    public void setText(String text) {
        searchField.setText(text);
    }

    /**
     * setText fires the watcher, which enables the delete button, so the button is disabled and
     * hidden only after the text is cleared.
     */
    public void clearSearch() {

        setText("");
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(GONE);
    }

}
