/*
 * Text field that calls a registered callback whenever the user picks Paste from its context menu.
 * Every menu action, paste included, still goes to the base class, so the callback only observes
 * the paste and cannot block it.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PasteEditText extends AppCompatEditText {
    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                if (pasteCallback != null) {
                    // Runs before the base class inserts the clipboard text, so the field still
                    // holds its old content at this point.
                    pasteCallback.onPaste();
                }
                break;
            default:
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    private OnPasteCallback pasteCallback;

    public void setOnPasteCallback(OnPasteCallback pasteCallback) {
        this.pasteCallback = pasteCallback;
    }

    public interface OnPasteCallback {

        void onPaste();
    }
}
