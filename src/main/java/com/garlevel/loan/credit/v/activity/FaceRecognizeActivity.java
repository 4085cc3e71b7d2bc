/*
 * Runs a face liveness check with MegLiveManager, sends the result for server verification, and
 * routes onward based on the "from" extra. The start button checks camera permission, then
 * startRecognize asks BizTokenPresenter for a biz token using the intent's name and ID number. The
 * token event triggers preDetect, onPreFinish starts detection, and onDetectFinish posts the
 * result with the stored token to videoVerify. In onHandleMessage, failures relabel the button for
 * a retry, and a positive verify flag picks the next screen from fromType.
 */
package com.garlevel.loan.credit.v.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.BizToken;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.BizTokenPresenter;
import unnamed.DialogConfig;
import unnamed.LoadingDialog;
import unnamed.Logger;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.Router;
import unnamed.ToastUtils;

public class FaceRecognizeActivity extends BaseFragmentActivity implements View.OnClickListener,
        DetectCallback, PreCallback, EasyPermissions.PermissionCallbacks{

    private Button startButton;
    /**
     * Obtained in onCreate only when an intent is present; preDetect, onPreFinish and the
     * detection start use it.
     */
    private MegLiveManager megLiveManager;
    /**
     * Stored by the token result event and read again in onDetectFinish, so the verify call
     * depends on the token request having finished first.
     */
    private BizToken bizToken;
    private String name;
    private String idcardNumber;
    private ProgressDialog progressDialog;

    /**
     * Selects both the back target in handleBackAction and the success target in onHandleMessage,
     * and the two maps differ: 0 goes back to the credit-line apply page but on success opens
     * RealNameInfoActivity.
     */
    private int fromType = 0; // 默认为0

    @Override
    protected BasePresenter createPresenter() {
        return createFacePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from", 0);
            name = intent.getStringExtra("name_param");
            idcardNumber = intent.getStringExtra("idcard_number_param");

            megLiveManager = MegLiveManager.getInstance();
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(v -> handleBackAction());
        titleBar.setTitle("人脸识别");
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before handleBackAction navigates, as with the title-bar
        // back button.
        super.onBackPressed();
        handleBackAction();
    }

    private void handleBackAction() {
        if (fromType == 2) {//提现定额
            finish();
        }else if (fromType == 3) {//实名认证
            goToRealNameAuth();
        } else if (fromType == 4) {//绑卡
            goToBankList(false);
        }else {
            // Any fromType other than 2, 3 or 4, including 0 and 1, returns to the apply page with
            // go_apply_key false.
            goToCreditLineApply(false);//额度申请
        }
    }

    @Override
    protected void initView() {
        startButton = findViewById(R.id.button_start);
        startButton.setOnClickListener(this);
        startButton.setText("开始");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void showLoadingDialog() {
        LoadingDialog.show(this, new DialogConfig.Builder()
                .setCancelOnBack(true)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setRotationAngle(30)
                .setMinSize(50, 50)
                .setPadding(16, 16, 16, 16)
                .setStyleRes(R.style.credit_custom_dialog)
                .setDismissListener(() -> {

                })
                .build());
    }

    private void dismissLoadingDialog() {
        LoadingDialog.dismiss();
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Each tag fixes the type of event.data: BizToken, VideoVerifyRsp or RxException.
        switch (event.actionTag) {
            case "action_get_biz_token_result":
                bizToken = (BizToken) event.data;
                // Only a non-null token moves on to the SDK preparation step.
                if (bizToken != null) {
                    preDetect(bizToken.bizToken);
                }
                break;
            case "action_get_biz_token_error":
                dismissLoadingDialog();
                Logger.e("FaceRecognize", ((RxException)event.data).getMessage());
                // Failures keep the screen open and only change the button label, so the next tap
                // repeats the permission check and token request.
                startButton.setText("再试一次");
                break;
            case "action_video_verify_result":
                dismissLoadingDialog();
                // On success fromType picks the destination; only 3 opens the result page, passing
                // true with an empty message plus the ID number and fromType.
                if (((VideoVerifyRsp)event.data).flag) {
                    if (fromType == 1) {
                      goToCreditLineApply(true);
                    }else if (fromType == 2) {
                        goToBorrowMoneyPreview(true);
                    }else if (fromType == 3) {
                        goToResult(true, "");
                    }else if (fromType == 4) {
                        goToBankList(true);
                    }else {
                        goToRealNameInfo();
                    }
                }else {
                    startButton.setText("再试一次");
                    ToastUtils.makeErrorText(this, "人脸识别失败，请重试").show();
                }
                break;
            case "action_video_verify_error":
                dismissLoadingDialog();
                Logger.e("FaceRecognize", ((RxException)event.data).getMessage());
                startButton.setText("再试一次");
                break;
            default:
                break;
        }
    }

    private void goToResult(boolean result, String msg) {

            Intent intent = new Intent(this, FaceRecognizeResultActivity.class);
            intent.putExtra("recognize_result", result);
            intent.putExtra("recognize_msg", msg);
            intent.putExtra("idcard_number_param", idcardNumber);
            intent.putExtra("from", fromType);
            startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void goToCreditLineApply(boolean goApply) {
        Intent intent = new Intent(this, CreditLineApplyActivity.class);
        // Carries whether verification succeeded: true after a positive verify result, false when
        // leaving by back.
        intent.putExtra("go_apply_key", goApply);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    private void goToBorrowMoneyPreview(boolean goOn) {
        Intent intent = new Intent(this, BorrowMoneyPreviewActivity.class);
        intent.putExtra("borrow_go_on", goOn);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    private void goToRealNameAuth() {
        // Opens the real-name screen through Router by path instead of an explicit intent.
        Router.getInstance().navigate("/me/MeRealnameActivity");
    }

    private void goToBankList(boolean addBank) {
        Intent intent = new Intent(this, BankListActivity.class);
            intent.putExtra("add_bank", addBank);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    private void goToRealNameInfo() {
        Intent intent = new Intent(this, RealNameInfoActivity.class);
        startNextActivity(intent, false, 0, 0, 0, true);
    }
    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_face_recognize;
    }

    protected BizTokenPresenter createFacePresenter() {
        return new BizTokenPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        if (view.getId() == R.id.button_start) {
            checkPermissionAndStart();
        }
    }

    public void startRecognize() {
        // The dialog stays up through the token request; onPreStart shows it again and onPreFinish
        // dismisses it.
        showLoadingDialog();
        ((BizTokenPresenter)mPresenter).getBizToken(name, idcardNumber);
    }

    private void preDetect(String bizToken) {
        // Passes this activity as the PreCallback, so the SDK reports back through onPreStart and
        // onPreFinish; the language argument is fixed to zh.
        megLiveManager.preDetect(this, bizToken, "zh", "https://api.megvii.com", this);
    }

    @Override
    public void onPreStart() {
        showLoadingDialog();
    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorMessage) {
        dismissLoadingDialog();
        // Only error code 1000 continues to detection; any other code just closes the dialog and
        // leaves the button as it was.
        if (errorCode == 1000) {
            megLiveManager.setVerticalDetectionType(0);
            // Detection reports to onDetectFinish because this activity is the DetectCallback.
            megLiveManager.startDetect(this);
        }
    }

    @Override
    public void onDetectFinish(String token, int errorCode, String errorMessage, String result) {
        // On code 1000 the SDK result string is sent as bytes in the platform default charset,
        // together with the token stored earlier; other codes do nothing.
        if (errorCode == 1000) {
            showLoadingDialog();
            ((BizTokenPresenter)mPresenter).videoVerify("video", bizToken.bizToken, result.getBytes());
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * The request code 12005 ties this annotation to the permission request below, so
     * EasyPermissions calls this method again once the camera is granted and recognition starts
     * without a second tap.
     */
    @AfterPermissionGranted(12005)
    private void checkPermissionAndStart() {
        if (!hasCameraPermission()) {
            EasyPermissions.requestPermissions(this,
                    "为了能正常实名认证，需要您授权我们使用相机权限。拒绝后示例借款产品将无法进行实名认证",
                    12005,
                    Manifest.permission.CAMERA);
        } else {
            startRecognize();
        }
    }

    /**
     * 6.0 权限适配
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the annotated method after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.d("FaceRecognizeActivity", "onPermissionsGranted requestCode=" + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial only shows a toast; tapping start again repeats the request.
        ToastUtils.makeErrorText(this, getResources().getString(R.string.base_auth_grant_reject)).show();
    }

}
