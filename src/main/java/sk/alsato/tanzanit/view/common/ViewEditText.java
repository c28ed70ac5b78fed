package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * EditText that remembers its TextWatchers, so a recycled row can drop them all before it is
 * bound again.
 */
public class ViewEditText extends AppCompatEditText {

    private ArrayList<TextWatcher> watchers = new ArrayList<>();

    public ViewEditText(Context context) {
        super(context);
    }

    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The super constructor may add watchers before the list exists.
        if (watchers != null) {
            watchers.add(watcher);
        }
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            watchers.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        for (TextWatcher watcher : new ArrayList<>(watchers)) {
            removeTextChangedListener(watcher);
        }
    }

    public void reset() {
        clearTextChangedListeners();
    }

    /**
     * Selects the whole value, so the next key press replaces it.
     */
    public void onFocusGained() {
        post(new Runnable() {
            @Override
            public void run() {
                selectAll();
            }
        });
    }
}
