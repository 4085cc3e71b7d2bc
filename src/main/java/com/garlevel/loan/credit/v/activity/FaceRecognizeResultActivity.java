/*
 * Shows the outcome of a face recognition step handed over in intent extras and sends the user on
 * to a page picked by the source code in the "from" extra. onCreate stores the extras, the base
 * setup binds the views and builds the title bar, and showResult then fills the icon, the texts
 * and the button. The done button and back share goOnAfterSuccess. On failure, the title bar's
 * "下次再说" action routes by the same source codes, except that 2 leads to the main page instead of
 * the borrow preview. Incoming events are ignored.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.credit.R;

import unnamed.FaceRecognizeResultPresenter;
import unnamed.Router;

public class FaceRecognizeResultActivity extends BaseFragmentActivity {

    // 来源页面：2 借款流程，3 实名认证，4 银行卡列表
    private int fromType;
    /**
     * Defaults to false, so an intent without the "recognize_result" extra is shown and handled as
     * a failed recognition.
     */
    private boolean recognizeSuccess = false;
    /**
     * getStringExtra replaces this default with null when the key is absent; showResult treats
     * null like an empty message.
     */
    private String recognizeMsg = "";
    private String idNo = "";

    private ImageView resultIcon;
    private TextView resultText;
    private TextView reasonText;
    private Button actionButton;

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_face_recognize_result;
    }

    protected FaceRecognizeResultPresenter buildPresenter() {
        return new FaceRecognizeResultPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before the base onCreate runs initView, which offers the skip action
        // by recognizeSuccess; showResult writes to the views bound there, so it runs after.
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from", 0);
            recognizeSuccess = intent.getBooleanExtra("recognize_result", false);
            // The message feeds only the failure reason line; on success showResult uses a fixed
            // text instead.
            recognizeMsg = intent.getStringExtra("recognize_msg");
            idNo = intent.getStringExtra("idcard_number_param");
        }
        super.onCreate(savedInstanceState);
        showResult(recognizeSuccess, recognizeMsg);
    }

    @Override
    protected void initTitleBar() {
        titleBar.setTitle(getResources().getString(R.string.credit_face_recognize_title_bar));
    }

    @Override
    protected void initView() {
        // These views must be bound before showResult runs, since it writes to every one of them.
        resultIcon = findViewById(R.id.verify_result_icon);
        resultText = findViewById(R.id.verify_result_text);
        reasonText = findViewById(R.id.verify_result_reason);
        actionButton = findViewById(R.id.verify_result_button);
        // On failure the button only closes the page. On success it goes on as back does.
        actionButton.setOnClickListener(v -> {
            if (!recognizeSuccess) {
                finish();
            } else {
                goOnAfterSuccess();
            }
        });

        if (recognizeSuccess) {
            // Clearing the right text removes the skip action, because after a success only the
            // done button and back lead on.
            titleBar.setRightText("");
        } else {
            titleBar.setRightTextWithColor("下次再说", "#888888").setOnClickListener(v -> {
                // 3 and 4 open their own page, 2 goes to main, and every other value, including 0,
                // opens the credit line apply page.
                if (fromType == 3) {
                    goToRealnameAuth();
                } else if (fromType == 4) {
                    goToBankList(false);
                } else if (fromType == 2) {
                    goToMain();
                } else {
                    goToCreditLineApply();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both branches run after super.onBackPressed, so the follow-up navigation happens on
        // every back press.
        if (!recognizeSuccess) {
            finish();
        } else {
            goOnAfterSuccess();
        }
    }

    /**
     * After a success, the done button and back go on alike: 3 and 4 to their own page, 2 to the
     * borrow preview, any other source to the credit line apply page.
     */
    private void goOnAfterSuccess() {
        if (fromType == 3) {
            goToRealnameAuth();
        } else if (fromType == 4) {
            goToBankList(false);
        } else if (fromType == 2) {
            goToBorrowMoneyPreview(true);
        } else {
            goToCreditLineApply();
        }
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
    }

    /**
     * 显示识别结果
     *
     * @param msg     识别后返回的消息，根据此消息展示失败原因
     */
    private void showResult(boolean success, String msg) {
        if (success) {
            resultIcon.setImageResource(R.drawable.credit_face_recognize_success_icon);
            resultText.setText(R.string.credit_face_recognize_success_result);
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText(R.string.credit_face_recognize_result_reson);
            actionButton.setText("完成");
        } else {
            resultIcon.setImageResource(R.drawable.credit_face_recognize_fail_icon);
            resultText.setText(R.string.credit_face_recognize_fail_result);
            if (!TextUtils.isEmpty(msg)) {
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setText(msg);
            } else {
                reasonText.setVisibility(View.GONE);
            }
            actionButton.setText(R.string.credit_face_recognize_button_retry);
        }
    }

    private void goToCreditLineApply() {
        startNextActivity(new Intent(this, CreditLineApplyActivity.class), false, 0, 0, 0, true);
    }

    //跳转借款确认页面
    private void goToBorrowMoneyPreview(boolean goOn) {
        Intent intent = new Intent(this, BorrowMoneyPreviewActivity.class);
        // Every current caller passes true, from goOnAfterSuccess.
        intent.putExtra("borrow_go_on", goOn);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    private void goToRealnameAuth() {
        // Navigation goes through the router by path string, not through an explicit Intent.
        Router.getInstance().navigate("/me/MeRealnameActivity");
    }

    private void goToBankList(boolean addBank) {
        Intent intent = new Intent(this, BankListActivity.class);
        // Both callers pass false.
        intent.putExtra("add_bank", addBank);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    private void goToMain() {
        Router.getInstance().navigate("/main/MainActivity");
    }
}
