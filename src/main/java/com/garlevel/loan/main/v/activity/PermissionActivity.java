/*
 * Gates first use of the app behind a contract agreement and three runtime permissions. Contract
 * lists arrive as presenter events. They are deduplicated by url into the contracts list and their
 * titles shown beside the checkbox, and only then does the next button become clickable. Pressing
 * next without the box ticked opens a dialog whose text links each title to a viewer. Accepting
 * there, or pressing next with the box ticked, requests storage, fine location and phone state
 * through EasyPermissions. Once all three are held, the application runs its post-permission
 * setup, the first-start flag is cleared and MainActivity opens.
 */
package com.garlevel.loan.main.v.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseSimpleFragmentActivity;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.main.R;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ContractPresenter;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.Logger;
import unnamed.PermissionDialogHelper;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.PrefsManager;

public class PermissionActivity extends BaseSimpleFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

  private View protocalLayout;
  private CheckBox protocalCheckbox;
  private View nextButton;
  private View exitButton;
  private TextView protocalText;
  /**
   * Mirrors the checkbox; the listener in initView keeps it in step, and taps on the surrounding
   * layout flip it.
   */
  private boolean protocalChecked = false;

  /**
   * Contracts received so far, unique by url ignoring case; this list feeds both the checkbox
   * label and the dialog text, and onDestroy clears it.
   */
  private List<ContractInfo> contracts = new ArrayList<>();

  @Override protected BasePresenter createPresenter() {
    return newPresenter();
  }

  @Override protected void initView() {
    nextButton = findViewById(R.id.button_next);
    nextButton.setOnClickListener(this);
    // Stays unclickable until a contract result event arrives in onHandleMessage.
    nextButton.setClickable(false);
    exitButton = findViewById(R.id.permission_out);
    exitButton.setOnClickListener(this);
    protocalLayout = findViewById(R.id.protocal_layout);
    protocalLayout.setOnClickListener(this);
    protocalCheckbox = findViewById(R.id.protocal_checkbox);
    protocalCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> protocalChecked = isChecked);
    protocalText = findViewById(R.id.protocal_text);
  }

  @SingleClick
  @Override public void onClick(View v) {
    // With the box unticked, next shows the agreement dialog, whose OK button requests the
    // permissions; with it ticked, the permissions are requested directly.
    if (v.getId() == R.id.button_next) {
      if (!protocalCheckbox.isChecked()) {
        showProtocolDialog();
      } else {
        requestPermissions();
      }

    } else if (v.getId() == R.id.permission_out) {
      // Exit closes every activity the application tracks, then this one, then ends the process.
      BaseApplication.getInstance().killAllActivity();

      finish();
      System.exit(0);

    } else if (v.getId() == R.id.protocal_close) {
      // Close button inside a contract viewer dialog, wired to this listener by MyClickableSpan.
      DialogUtils.dismissDialog();

    } else if (v.getId() == R.id.protocal_layout) {
      // Tapping the row toggles the flag and pushes it into the checkbox, whose listener then
      // writes the same value back.
      protocalChecked = !protocalChecked;
      protocalCheckbox.setChecked(protocalChecked);
    }
  }

  private void showProtocolDialog() {
    // The dialog body gets the linked contract titles; cancel only dismisses, while OK dismisses
    // and starts the permission request.
    PermissionDialogHelper.show(this, getSupportFragmentManager(), dialogView -> {
      TextView dialogText = dialogView.findViewById(R.id.text2);
      fillProtocolText(dialogText);
      dialogView.findViewById(R.id.button_cancel).setOnClickListener(v2 -> {
        PermissionDialogHelper.dismiss();
      });
      dialogView.findViewById(R.id.button_ok).setOnClickListener(v1 -> {
        PermissionDialogHelper.dismiss();
        requestPermissions();
      });
    });
  }

  /**
   * Both cases expect event.data to be set: a contract list for a result, an RxException for an
   * error.
   */
  @Override protected void onHandleMessage(BaseEvent event) {
    if (event.data != null) {
      switch (event.actionTag) {
        case "action_query_contract_result":
          if (event.data != null) {
            StringBuffer buffer = new StringBuffer("同意并接受");
            // The label is rebuilt from the whole deduplicated list, so results with urls a and b,
            // then b and c, give three titles rather than four.
            addContracts((List<ContractInfo>) event.data);
            for (ContractInfo info : contracts) {
              buffer.append("《").append(info.getTitle()).append("》");
            }
            protocalText.setText(buffer.toString());
            // Next becomes usable on the first result event, whatever the list held.
            nextButton.setClickable(true);
          }
          break;
        case "action_query_contract_error":
          if (event.data != null) {
            Logger.e("LoginActivity", "注册协议下载失败: " + ((RxException) event.data).getMessage());
          }
          break;
      }
    }
  }

  // Adds only contracts whose url is not already in the list
  private void addContracts(List<ContractInfo> contracts) {
    for (ContractInfo info : contracts) {
      if (!containsContract(info)) {
        this.contracts.add(info);
      }
    }
  }

  /**
   * A linear scan comparing urls without regard to case, so adding n contracts to a list of n
   * costs up to n² comparisons.
   */
  private boolean containsContract(ContractInfo info) {
    for (ContractInfo in : contracts) {
      if (in.url.equalsIgnoreCase(info.url)) {
        return true;
      }
    }
    return false;
  }

  @Override protected int returnLayoutId() {
    return R.layout.main_permission_activity;
  }

  protected ContractPresenter newPresenter() {
    return new ContractPresenter();
  }

  @Override protected boolean needEventBus() {
    return true;
  }

  private void fillProtocolText(TextView dialogText) {
    // With no contracts, the dialog text stays as the layout supplies it.
    if (contracts == null || contracts.size() == 0) {
      return;
    }

    StringBuffer textBuffer = new StringBuffer("我们非常重视您的信息安全，请您认真阅读示例钱包");
    for (ContractInfo info : contracts) {
      textBuffer.append("《").append(info.getTitle()).append("》");
    }
    textBuffer.append("全部条款，便于您理解我们在不同的业务场景下，需要您提供姓名、手机号码、银行卡信息、手机设备权限等，以上信息是为了更好的判断您的信用状况和借款额度，同意并接受全部条款后再开始使用我们的服务");

    String text = textBuffer.toString();

    SpannableString spannableString = new SpannableString(text);

    // Each title is found by its first occurrence in the full text, so two contracts with the same
    // title both mark the same range.
    for (ContractInfo info : contracts) {
      String title = info.getTitle();
      int start = text.indexOf(title);
      int end = start + title.length();
      if (end < text.length()) {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      spannableString.setSpan(new MyClickableSpan(info), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    dialogText.setText(spannableString);
    // LinkMovementMethod is what lets the ClickableSpan ranges receive taps.
    dialogText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void startMainActivity() {
    // Clearing the flag lets SplashActivity skip this screen on later launches while all
    // permissions stay granted.
    PrefsManager.getInstance().setBoolean("key_is_first_start_app", false);
    startNextActivity(new Intent(this, MainActivity.class), false, 0, R.anim.slide_right_in, R.anim.slide_right_out, true);
  }

  /**
   * Static so SplashActivity can check the same three permissions, using the application context.
   */
  public static boolean hasAllPermissions() {
    return EasyPermissions.hasPermissions(BaseApplication.getInstance(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * EasyPermissions calls this method again once every permission for request code 12002 is
   * granted; that second pass takes the else branch and moves on.
   */
  @AfterPermissionGranted(12002) private void requestPermissions() {
    if (!hasAllPermissions()) {
      EasyPermissions.requestPermissions(this, "为了您安全正常使用示例信用产品，需要您授权我们读取手机识别码和读写手机存储。拒绝后示例信用产品将无法正常运行", 12002,
              new String[]{
                      Manifest.permission.WRITE_EXTERNAL_STORAGE,
                      Manifest.permission.ACCESS_FINE_LOCATION,
                      Manifest.permission.READ_PHONE_STATE
              });
    } else {
      BaseApplication.getInstance().initAfterPermission();

      startMainActivity();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Hands the system result to EasyPermissions, which dispatches to the callbacks below and to
    // the annotated method.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    Logger.d("PermissionActivity", "onPermissionsGranted requestCode = " + requestCode);
  }

  @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    Logger.e("PermissionActivity", "onPermissionsDenied requestCode = " + requestCode);

    // A denial reopens the agreement dialog, whose OK button asks again.
    showProtocolDialog();
  }

  @Override public void onRationaleAccepted(int requestCode) {
    Logger.e("PermissionActivity", "onRationaleAccepted requestCode = " + requestCode);
  }

  @Override public void onRationaleDenied(int requestCode) {
    Logger.e("PermissionActivity", "onRationaleDenied requestCode = " + requestCode);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    contracts.clear();
    // Lets the presenter release its work when the screen goes away.
    mPresenter.onDestroy();
  }

  /**
   * Click target for one contract title. It opens a bottom dialog 410 dp tall that loads the
   * contract url in a web view, or downloads it when isWeb is not 1. When the dialog is dismissed,
   * the web view is destroyed.
   */
  public final class MyClickableSpan extends ClickableSpan {
    private ContractInfo contractInfo;
    private DownloadWebView webView;

    public MyClickableSpan(ContractInfo contractInfo) {
      this.contractInfo = contractInfo;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
      DialogUtils.showDialogWithLayoutAndSize(v.getContext(), getSupportFragmentManager(),
              R.layout.main_protocal_layout,
              (dialogView) -> {
                dialogView.findViewById(R.id.protocal_close).setOnClickListener(PermissionActivity.this);
                TextView textView = dialogView.findViewById(R.id.protocal_title);
                textView.setText(String.format("请仔细阅读以下协议《%s》", contractInfo.getTitle()));

                // Kept in a field so the dismiss callback can destroy the view that the layout
                // callback created.
                webView = dialogView.findViewById(R.id.common_web_view);
                if (contractInfo.isWeb == 1) {
                  webView.loadUrl(contractInfo.url);
                } else {
                  webView.downloadUrl(contractInfo.getTitle(), contractInfo.url);
                }
              }, (dialog) -> {
                if (webView != null) {
                  webView.onDestroy();
                }
              }, Gravity.BOTTOM, DimenUtils.dpToPx(v.getContext(), 410));
    }

    @Override public void updateDrawState(TextPaint ds) {
      // Drops the default link underline; the colour comes from the separate ForegroundColorSpan.
      ds.setUnderlineText(false);
    }
  }
}
