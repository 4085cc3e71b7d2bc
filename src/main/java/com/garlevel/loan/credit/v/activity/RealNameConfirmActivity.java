/*
 * Shows the fields recognised from the identity card for the user to check, next to both card
 * images still held in MemoryData. The fields come from the "idcard_params" parcelable and the
 * "from" extra set by RealNameActivity; name and number are kept so they can be forwarded to
 * FaceRecognizeActivity. Retry just finishes, returning to the capture screen.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.IDCardInfo;

import unnamed.RealNameConfirmPresenter;

public class RealNameConfirmActivity extends BaseFragmentActivity
	implements View.OnClickListener {

	private TextView retryText;

	private TextView nameText;

	private TextView identityNumberText;

	private TextView expiresDateText;

	private ImageView frontCardImage;

	private ImageView backCardImage;

	private Button nextButton;

	private String name;
	private String idcardNumber;
	//表示实名认证入口
	private int fromType;

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	protected RealNameConfirmPresenter newPresenter() {
		return new RealNameConfirmPresenter();
	}

	@Override
	protected boolean needEventBus() {
		// Nothing arrives by event here, matching the empty onHandleMessage.
		return false;
	}

	@Override
	protected int returnLayoutId() {
		return R.layout.credit_activity_real_name_confirm;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			// applyIntentData writes into views, so initView must already have run by the time
			// super.onCreate returns.
			applyIntentData(intent);
		}
	}

	@Override
	protected void initTitleBar() {
		titleBar.getBackView().setOnClickListener(view1 -> finish());
		titleBar.setTitle("信息确认");
	}

	@Override
	protected void initView() {
		nameText = findViewById(R.id.confirm_name);
		identityNumberText = findViewById(R.id.confirm_identity_number);
		expiresDateText = findViewById(R.id.confirm_expires_date);
		frontCardImage = findViewById(R.id.confirm_card_front);
		backCardImage = findViewById(R.id.confirm_card_back);
		nextButton = findViewById(R.id.confirm_button_next);
		nextButton.setOnClickListener(this);
		retryText = findViewById(R.id.real_name_retry);
		retryText.setOnClickListener(this);
	}

	@Override
	protected void onHandleMessage(BaseEvent event) {
	}

	private void applyIntentData(Intent intent) {
		fromType = intent.getIntExtra("from", 0);
		IDCardInfo params = intent.getParcelableExtra("idcard_params");
		// Without the parcelable every field and image keeps its layout default, and name and
		// number stay null for the next screen.
		if (null != params) {
			name = params.name;
			if (!TextUtils.isEmpty(name)) {
				nameText.setText(name);
			}
			idcardNumber = params.idcardNumber;
			if (!TextUtils.isEmpty(idcardNumber)) {
				identityNumberText.setText(idcardNumber);
			}
			String startDate = params.validDateStart;
			String endDate = params.validDateEnd;
			// Joined before the check but shown only when both parts are non-empty: start "A" and
			// end "B" give "A-B", while an empty end leaves the layout text.
			String expiresDate = startDate + "-" + endDate;
			if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
				expiresDateText.setText(expiresDate);
			}
			// Images are read from MemoryData rather than the intent, so they depend on the
			// captures from the previous screen still being held there.
			byte[] peopleImage = MemoryData.getInstance().getPeopleImgBytes();
			if (null != peopleImage && peopleImage.length > 0) {
				frontCardImage.setImageBitmap(BitmapFactory.decodeByteArray(peopleImage, 0, peopleImage.length));
			}
			byte[] chinaImage = MemoryData.getInstance().getChinaImgBytes();
			if (null != chinaImage && chinaImage.length > 0) {
				backCardImage.setImageBitmap(BitmapFactory.decodeByteArray(chinaImage, 0, chinaImage.length));
			}
		}
	}

	@SingleClick
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.confirm_button_next) {
			goToFaceRecognize();
		} else if (viewId == R.id.real_name_retry) {
			// Finishing returns to the capture screen, where a new scan replaces the stored image
			// for that side.
			finish();
		}
	}

	public void goToFaceRecognize() {
		Intent intent = new Intent(this, FaceRecognizeActivity.class);
		intent.putExtra("name_param", name);
		intent.putExtra("idcard_number_param", idcardNumber);
		// 按实名认证入口转换人脸识别页的来源
		if (fromType == 2) {
			intent.putExtra("from", 3);
		} else if (fromType == 1) {
			intent.putExtra("from", 4);
		}
		startNextActivity(intent, false, 0, 0, 0, true);
	}
}
