/*
 * An EditText that debounces its input. Every text change cancels the pending callback and
 * schedules a new one 500 ms later, so the listener gets the trimmed text once typing has paused.
 * Detaching from the window cancels any pending callback.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 输入停止片刻后才把内容交给监听者的输入框：每次输入都会重新计时，只有最后一次的内容被回调。
 */
public class DelayShowEditText extends AppCompatEditText {

    /**
     * In milliseconds; e.g. edits at 0, 200 and 400 ms lead to a single callback at about 900 ms.
     */
    private static final long SHOW_DELAY = 500;

    private ContentShowListener contentShowListener;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (contentShowListener != null) {
                // The text is read when the callback runs, not when it was scheduled, so the
                // listener always gets the latest content.
                contentShowListener.onContentShow(getContent());
            }
        }
    };

    public DelayShowEditText(Context context) {
        super(context);
    }

    public DelayShowEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayShowEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentShowListener(ContentShowListener contentShowListener) {
        this.contentShowListener = contentShowListener;
    }

    public String getContent() {
        // Leading and trailing whitespace is removed, so input made only of spaces is reported as
        // "".
        return getText() == null ? "" : getText().toString().trim();
    }

    public void clear() {
        // Clearing counts as a change too, so the listener later receives "".
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造期间也会回调，此时 showRunnable 尚未创建
        if (showRunnable != null) {
            // Removing the pending callback before posting again is what restarts the delay on
            // every edit.
            removeCallbacks(showRunnable);
            postDelayed(showRunnable, SHOW_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Prevents the listener from being called after the view has left the window.
        removeCallbacks(showRunnable);
        super.onDetachedFromWindow();
    }

    public interface ContentShowListener {
        void onContentShow(String content);
    }
}
