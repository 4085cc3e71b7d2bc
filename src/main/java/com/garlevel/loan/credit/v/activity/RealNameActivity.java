/*
 * Runs the identity-card capture step: tapping the front or back tile records which side is being
 * scanned, asks for camera permission, confirms the face-scan licence has a positive expiry, then
 * opens IDCardDetectActivity for a result. The side saved in IdCardPrefs before launching decides
 * which MemoryData slot the returned image fills and which preview shows it. Submitting
 * Base64-encodes both stored images and passes them to IdCardOcrPresenter, whose event-bus result
 * opens RealNameConfirmActivity with the recognised fields and the entry type. When no valid
 * expiry is read, the licence is fetched on a handler from ThreadUtils, and the flow returns to
 * the main handler to start scanning.
 */
package com.garlevel.loan.credit.v.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.megvii.activity.IDCardDetectActivity;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.DialogConfig;
import unnamed.DialogUtils;
import unnamed.IdCardOcrPresenter;
import unnamed.IdCardPrefs;
import com.megvii.licensemanager.Manager;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MegLicenceManager;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class RealNameActivity extends BaseFragmentActivity
	implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

	private View frontCaptureView;

	private View backCaptureView;

	private View commitNextView;

	private ImageView frontCaptureImage;

	private ImageView backCaptureImage;

	private TextView captureRequireText;

	/**
	 * Entry type taken from the "from" extra, 0 when absent; it is only forwarded to the confirm
	 * screen.
	 */
	private int fromType;

	//用于检测过程
	private MegLicenceManager verifier;

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	protected IdCardOcrPresenter newPresenter() {
		return new IdCardOcrPresenter();
	}

	@Override
	protected boolean needEventBus() {
		// Enabled because the recognition outcome comes back as events handled in onHandleMessage.
		return true;
	}

	@Override
	protected int returnLayoutId() {
		return R.layout.credit_activity_real_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			fromType = intent.getIntExtra("from", 0);
		}
	}

	@Override
	protected void initTitleBar() {
		titleBar.getBackView().setOnClickListener(view1 -> finish());
		titleBar.setTitle(getResources().getString(R.string.credit_real_name_activity_title));
	}

	@Override
	protected void initView() {
		frontCaptureImage = findViewById(R.id.identity_card_front_capture_image);
		backCaptureImage = findViewById(R.id.identity_card_back_capture_image);
		frontCaptureView = findViewById(R.id.identity_card_front_capture);
		frontCaptureView.setOnClickListener(this);
		backCaptureView = findViewById(R.id.identity_card_back_capture);
		backCaptureView.setOnClickListener(this);
		commitNextView = findViewById(R.id.button_commit_next);
		commitNextView.setOnClickListener(this);
		captureRequireText = findViewById(R.id.open_capture_require);
		captureRequireText.setOnClickListener(this);
	}

	@Override
	protected void onHandleMessage(BaseEvent event) {
		// Events without data are dropped; result data is cast to IDCardInfo and error data to
		// RxException, so each tag must carry exactly that type.
		if (null != event.data) {
			switch (event.actionTag) {
				case "action_get_random_result":
					openConfirmActivity((IDCardInfo) event.data);
					break;
				case "action_get_random_error":
					Logger.e("RealNameActivity", "GET_RANDOM_ERROR: " + ((RxException) event.data).getMessage());
					break;
			}
		}
	}

	@SingleClick
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.identity_card_front_capture) {
			// Side 1 is the portrait side and 2 the emblem side; the value is persisted so
			// onActivityResult can tell which image came back once the detector returns.
			IdCardPrefs.saveCardSide(this, 1);
			requestCameraPermission();
		} else if (viewId == R.id.identity_card_back_capture) {
			IdCardPrefs.saveCardSide(this, 2);
			requestCameraPermission();
		} else if (viewId == R.id.button_commit_next) {
			submitIdentityImages();
		} else if (viewId == R.id.open_capture_require) {
			showCaptureRequirePopup();
		} else if (viewId == R.id.button_capture_require_confirm) {
			// This button lives in the requirement popup, whose listener is attached in
			// showCaptureRequirePopup.
			DialogUtils.dismissDialog();
		}
	}

	//提交图片检测结果
	private void submitIdentityImages() {
		// A missing or empty byte array leaves its string empty, so submission needs both sides
		// captured into MemoryData.
		String peopleImgBase64 = "";
		byte[] peopleBytes = MemoryData.getInstance().getPeopleImgBytes();
		if (null != peopleBytes && peopleBytes.length > 0) {
			peopleImgBase64 = Base64.encodeToString(peopleBytes, Base64.NO_WRAP);
		}
		String chinaImgBase64 = "";
		byte[] chinaBytes = MemoryData.getInstance().getChinaImgBytes();
		if (null != chinaBytes && chinaBytes.length > 0) {
			chinaImgBase64 = Base64.encodeToString(chinaBytes, Base64.NO_WRAP);
		}
		if (TextUtils.isEmpty(peopleImgBase64) || TextUtils.isEmpty(chinaImgBase64)) {
			ToastUtils.makeText(this, "请先扫描身份证").show();
		} else {
			((IdCardOcrPresenter) mPresenter).recognizeIdCard(peopleImgBase64, chinaImgBase64);
		}
	}

	/**
	 * The shared request code 12005 lets EasyPermissions call this method again after the user
	 * grants access, so scanning continues without a second tap.
	 */
	@AfterPermissionGranted(12005)
	public void requestCameraPermission() {
		if (!hasCameraPermission()) {
			EasyPermissions.requestPermissions(this,
				"为了能正常实名认证，需要您授权我们使用相机权限。拒绝后示例钱包产品将无法进行实名认证",
				12005, Manifest.permission.CAMERA);
		} else {
			beginRealNameCheck();
		}
	}

	//显示提示对话框
	private void showCaptureDialog() {
		// Loading dialog shown during the licence check; back dismisses it but touches outside do
		// not, and startIdCardDetect closes it before the detector opens.
		DialogConfig config = new DialogConfig.Builder()
			.setCancelOnBack(true)
			.setCanceledOnTouchOutside(false)
			.setCancelable(false)
			.setRotationAngle(30)
			.setMinSize(50, 50)
			.setPadding(16, 16, 16, 16)
			.setStyleRes(R.style.credit_custom_dialog)
			.setDismissListener(() -> {

			})
			.build();

		LoadingDialog.show(this, config);
	}

	private void dismissCaptureDialog() {
		LoadingDialog.dismiss();
	}

	// 身份证扫描结果回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A missing intent, a non-OK result, or any request code other than 10 returns early and
		// leaves the stored images and previews unchanged.
		if (null == intent) {
			return;
		}
		if (resultCode != RESULT_OK) {
			//请求失败，识别失败！
			return;
		}
		if (requestCode != 10) {
			return;
		}
		int index = IdCardPrefs.getCardSide(this);
		// Any saved side other than 1 is treated as the emblem side.
		if (index == 1) {
			//人像面
			byte[] idcardImage = intent.getByteArrayExtra("idcard_image");
			// The portrait side also yields a separate face crop, stored alongside the card image.
			MemoryData.getInstance().addIdcardPeopleImage(idcardImage);
			byte[] faceImage = intent.getByteArrayExtra("portrait_image");
			MemoryData.getInstance().addIdcardPortraitImage(faceImage);
			frontCaptureImage.setImageBitmap(BitmapFactory.decodeByteArray(idcardImage, 0, idcardImage.length));
		} else {
			//国徽面
			byte[] idcardImage = intent.getByteArrayExtra("idcard_image");
			MemoryData.getInstance().addIdcardChinaImage(idcardImage);
			backCaptureImage.setImageBitmap(BitmapFactory.decodeByteArray(idcardImage, 0, idcardImage.length));
		}
	}

	private void startIdCardDetect() {
		dismissCaptureDialog();
		// Request code 10 is the value onActivityResult checks before accepting images.
		startNextActivity(new Intent(this, IDCardDetectActivity.class), true, 10, 0, 0, false);
	}

	private void openConfirmActivity(IDCardInfo params) {
		Intent intent = new Intent(this, RealNameConfirmActivity.class);
		intent.putExtra("idcard_params", params);
		// The entry type travels on so the confirm screen can map it for face recognition.
		intent.putExtra("from", fromType);
		startNextActivity(intent, false, 0, 0, 0, false);
	}

	/**
	 * 检查授权是否有效并开始实名认证
	 */
	public void beginRealNameCheck() {
		showCaptureDialog();

		verifier = new MegLicenceManager(this);

		// expiryTime stays 0 if reading it throws, which routes the flow to the network licence
		// fetch.
		long expiryTime = 0;
		try {
			expiryTime = verifier.getExpiryTime();
		} catch (Throwable e) {
			Logger.e("RealNameActivity", e.getMessage());
		}
		if (expiryTime > 0) {
			startIdCardDetect();
		} else {
			// Without a positive expiry the licence is requested on this handler; any exception is
			// only logged, and detection starts only if the fetch leaves a positive expiry.
			ThreadUtils.getHandler("").post(() -> {
				try {
					loadVerifyResult();
				} catch (Throwable t) {
					Logger.e("RealNameActivity", t.getMessage());
				}
			});
		}
	}

	private void loadVerifyResult() {
		Manager verifyRequestBean = new Manager(this);
		verifyRequestBean.registerLicenseManager(verifier);
		// The UUID from IdCardPrefs goes into getContext to build the context string sent with the
		// licence request.
		String idAccountUUId = IdCardPrefs.getOrCreateUuid(this);
		String context = verifier.getContext(idAccountUUId);
		verifyRequestBean.takeLicenseFromNetwork(context);

		if (verifier.getExpiryTime() > 0) {
			// Posted to the main handler because startIdCardDetect closes the dialog and starts an
			// activity.
			ThreadUtils.getMainHandler().post(this::startIdCardDetect);
		}
	}

	private void showCaptureRequirePopup() {
		DialogUtils.showDialogWithLayout(this, getSupportFragmentManager(),
			R.layout.credit_pop_show_capture_require,
			view -> view.findViewById(R.id.button_capture_require_confirm)
				.setOnClickListener(RealNameActivity.this), Gravity.BOTTOM);
	}

	//region 权限处理
	private boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding here is what makes EasyPermissions invoke the callbacks below and the
		// annotated requestCameraPermission.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// A grant is only logged; the annotated requestCameraPermission resumes the flow.
		Logger.d("RealNameActivity", "onPermissionsGranted requestCode = " + requestCode);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A denial only shows a toast; the user must tap a tile again to retry.
		ToastUtils.makeText(this, getResources().getString(R.string.base_auth_grant_reject)).show();
	}
	//endregion
}
