/*
 * Dialog key listener that consumes the Back key by returning true; other keys get default
 * handling.
 */
package d.a.a.b;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyListenerStub implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // do not allow back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
        }
        return result;
    }
}
