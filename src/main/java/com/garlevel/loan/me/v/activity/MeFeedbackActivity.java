/*
 * Collects feedback text limited to 300 characters, keeps a live count beside it, and sends it
 * through the presenter on submit. A text watcher trims any overflow just before the cursor and
 * refreshes the count, alongside a length filter on the field. Presenter results arrive as bus
 * events: success shows a dialog whose cancel action closes the screen, while an error is logged
 * and the dialog dismissed.
 */
package com.garlevel.loan.me.v.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.me.R;
import com.garlevel.loan.network.retrofit.exception.RxException;

import com.gyf.immersionbar.ImmersionBar;
import unnamed.Logger;
import unnamed.FeedbackPresenter;
import unnamed.MeDialogs;

public class MeFeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText contentInput;
    private TextView countText;
    private Button commitButton;

    /**
     * Deletes the character before the cursor, moving the cursor back, until the count is at most
     * 300; the watcher detaches itself during these edits so its own deletions don't re-enter it.
     * With 302 characters and the cursor at 302, it deletes twice and leaves the cursor at 300.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = contentInput.getSelectionStart();
            selectionEnd = contentInput.getSelectionEnd();

            contentInput.removeTextChangedListener(mTextWatcher);
            while (countChars(s.toString()) > 300L) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
            }
            contentInput.addTextChangedListener(mTextWatcher);
            updateCount();
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_activity_feedback);
    }

    @Override
    protected void initTitleBar() {
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener(v -> finish());
        titleBar.setTitle("意见反馈");
    }

    @Override
    protected void initView() {
        contentInput = findViewById(R.id.me_feedback_content);
        countText = findViewById(R.id.me_feedback_count);
        commitButton = findViewById(R.id.button_feedback_commit);
        commitButton.setOnClickListener(this);

        // The filter caps input at 300 chars, the same limit the watcher enforces with countChars.
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        contentInput.addTextChangedListener(mTextWatcher);
        // Sets the counter from whatever text the field holds at start.
        updateCount();
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events with no data are ignored, including any error event without an exception
        // attached.
        if (event.data == null) {
            return;
        }
        switch (event.actionTag) {
            case "action_send_feed_back_result":
                showSuccessDialog();
                break;
            case "action_send_feed_back_error":
                Logger.e("MeFeedbackActivity", ((RxException) event.data).getMessage());
                MeDialogs.dismissDialog();
                break;
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_feedback;
    }

    protected FeedbackPresenter newPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Sends the text exactly as typed, an empty string included.
        if (v.getId() == R.id.button_feedback_commit) {
            ((FeedbackPresenter) mPresenter).sendFeedback(contentInput.getText().toString());
        }
    }

    private void showSuccessDialog() {
        // Only the cancel action does anything: it dismisses the dialog and closes the screen;
        // confirm is a no-op.
        MeDialogs.showFeedbackSuccessDialog(this, getSupportFragmentManager(), new MeDialogs.ConfirmDialogListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                MeDialogs.dismissDialog();
                finish();
            }
        });
    }

    private void updateCount() {
        // Shows the count over the limit, e.g. "120/300".
        countText.setText(currentLength() + "/300");
    }

    private long currentLength() {
        return countChars(contentInput.getText().toString());
    }

    /**
     * Each char adds one in both branches, so the result equals str.length(), and a surrogate pair
     * counts as two; Math.round on the whole-number double returns it unchanged.
     */
    public static long countChars(CharSequence str) {
        double length = 0;
        for (int i = 0; i < str.length(); i++) {
            char ascii = str.charAt(i);
            if (ascii > '\0' && ascii < '\u007f') {
                length++;
            } else {
                length++;
            }
        }
        return Math.round(length);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#fff3f4f7").titleBar(titleBar).keyboardEnable(true).init();
    }
}
