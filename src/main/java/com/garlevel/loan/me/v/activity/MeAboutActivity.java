/*
 * Runs an about screen that shows the app version and a list of rows, starting with an upgrade
 * entry (type 3) and a market-rating entry (type 0) and later extended with contract links. Row
 * clicks go by item type to the app market, the in-app browser, or a version check through the
 * presenter. Presenter results come back as bus events in onHandleMessage, which drives the update
 * flow: update dialog, download progress dialog, then either install or a retry dialog. Install
 * asks for a runtime permission first on Android O and above. The forceUpdate flag, taken from the
 * version info, makes cancelling the progress or retry dialog exit the process.
 */
package com.garlevel.loan.me.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.model.AppVersionInfo;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.activity.BrowserActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.garlevel.loan.me.R;
import com.garlevel.loan.me.m.model.MeListItemModel;
import com.garlevel.loan.me.v.view.MeViewListLayout;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.mobile.mobilehardware.app.PackageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import com.gyf.immersionbar.ImmersionBar;
import unnamed.SingleLayoutAdapter;
import unnamed.ItemClickViewHolder;
import unnamed.ActivityUtils;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.ToastUtils;
import unnamed.Logger;
import unnamed.AboutPresenter;
import unnamed.PackageInfoUtils;

public class MeAboutActivity extends BaseFragmentActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private MeViewListLayout listLayout;
    private TextView versionText, progressText;
    private View rateLayout, registerLayout, privateLayout;

    private SingleLayoutAdapter adapter;
    /**
     * Backing list shared by the adapter and buildItems; contract rows are appended in place, so
     * the upgrade and rate entries keep the first positions.
     */
    private List<MeListItemModel> items = new ArrayList<>();

    /**
     * When true, onCreate puts the upgrade entry at the top of the list.
     */
    private boolean showUpgradeItem = true;

    /**
     * Last version info shown; the update button reads its downloadAddress when pressed.
     */
    private AppVersionInfo appVersionInfo;
    /**
     * Created by the first progress event and reused for later ones; null means no progress dialog
     * has been built yet.
     */
    private CommonDialogFragment updateDialog;
    private NumberProgressBar progressBar;
    /**
     * Copied from the version info in showUpdateDialog and cleared before a retry's version check;
     * when true, cancelling the progress or retry dialog calls System.exit(0).
     */
    private boolean forceUpdate = false;
    /**
     * Set by the download event and read again when installing, including after the permission
     * grant arrives in onPermissionsGranted.
     */
    private File apkFile;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.clear();
        if (showUpgradeItem) {
            MeListItemModel upgrade = new MeListItemModel();
            upgrade.text = "版本升级";
            upgrade.url = "";
            // Type 3 makes handleItemAction start a version check; the empty url also keeps
            // containsUrl from ever matching this row.
            upgrade.type = 3;
            items.add(upgrade);
        }
        MeListItemModel rate = new MeListItemModel();
        rate.text = "评价一下";
        // Market URI built from the package name; openUrl opens a type-0 row as a VIEW intent.
        rate.url = "market://details?id=" + PackageInfoUtils.getPackageInfo().getPackageName();
        rate.type = 0;
        items.add(rate);
    }

    @Override
    protected void initTitleBar() {
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener(v -> finish());
        titleBar.setTitle("关于我们");
    }

    @Override
    protected void initView() {
        versionText = findViewById(R.id.me_version_text);
        PackageBean packageBean = PackageInfoUtils.getPackageInfo();
        // The version label is filled only when package info is available; otherwise the layout's
        // own text stays.
        if (packageBean != null) {
            versionText.setText(String.format(getResources().getString(R.string.me_about_version_name),
                    packageBean.getAppVersionName()));
        }
        rateLayout = findViewById(R.id.me_rate_layout);
        rateLayout.setOnClickListener(this);

        registerLayout = findViewById(R.id.me_register_layout);
        registerLayout.setOnClickListener(this);

        privateLayout = findViewById(R.id.me_private_layout);
        privateLayout.setOnClickListener(this);

        listLayout = findViewById(R.id.view_list);
        // Each row carries its model as the view tag, which onClick reads back; the divider is
        // hidden only under the last row, judged against the items list size, so with 3 items
        // positions 0 and 1 show it and position 2 hides it.
        adapter = new SingleLayoutAdapter<MeListItemModel>(R.layout.me_activity_about_list) {
            @Override
            protected void bindItem(ItemClickViewHolder viewHolder, MeListItemModel item, int position) {
                TextView text = viewHolder.itemView.findViewById(R.id.text);
                text.setText(item.text);
                viewHolder.itemView.setTag(item);
                viewHolder.itemView.findViewById(R.id.item_parent).setOnClickListener(MeAboutActivity.this);

                View divider = viewHolder.itemView.findViewById(R.id.list_divider);
                if (position == items.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        };
        // The adapter gets the items field itself, and buildItems later returns that same list
        // after appending to it.
        adapter.setData(items);
        listLayout.setAdapter(adapter);
        listLayout.refreshItems();
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events without data are dropped, except download-APK events, where null data means the
        // download failed.
        if (event.data == null && !GlobalField.ACTION_DOWNLOAD_APK.equals(event.actionTag)) {
            return;
        }
        switch (event.actionTag) {
            case GlobalField.ACTION_UPDATE_PROGRESS_VERSION:
                try {
                    // Progress arrives as two Longs, downloaded bytes then total size; any other
                    // length is ignored, and a failed cast is caught and printed.
                    Long[] result = (Long[]) event.data;
                    if (result != null && result.length == 2) {
                        showDownloadProgress(result[0], result[1]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GlobalField.ACTION_DOWNLOAD_APK:
                // A null file leads to the retry dialog; otherwise the APK is installed through
                // the FileProvider authority, via the permission path on Android O (API 26) and
                // above.
                apkFile = (File) event.data;
                if (apkFile == null) {
                    showDownloadFailedDialog();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestInstallPermission();
                    } else {
                        // 安装apk
                        ActivityUtils.installApk(this, getPackageName() + ".FileProvider", apkFile);
                    }
                }
                break;
            case GlobalField.ACTION_CHECK_VERSION:
                if (event.data instanceof AppVersionInfo) {
                    showUpdateDialog((AppVersionInfo) event.data);
                }
                break;
            // Contract rows are appended after the rows already held, skipping any whose url is
            // already present.
            case "action_query_contract_result":
                List<ContractInfo> contractList = (List<ContractInfo>) event.data;
                adapter.setData(buildItems(contractList));
                listLayout.refreshItems();
                break;
            // On a query error the list is refreshed with only the rows already held.
            case "action_query_contract_error":
                Logger.e("MeAboutActivity", "queryContractList err: " + ((RxException) event.data).getMessage());
                adapter.setData(buildItems(null));
                listLayout.refreshItems();
                break;
            case BaseEvent.ACTION_TAG_RESPONSE_ERROR:
                Logger.e("MeAboutActivity", "ACTION_DOWNLOAD_APK Error: " + event.data);
                ToastUtils.makeText(this, "暂无可更新的版本").show();
                break;
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_about;
    }

    protected AboutPresenter newPresenter() {
        return new AboutPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Only list rows (item_parent) are acted on; the model comes from the tag set in bindItem.
        if (v.getId() == R.id.item_parent) {
            MeListItemModel item = (MeListItemModel) v.getTag();
            handleItemAction(item);
        }
    }

    private void handleItemAction(MeListItemModel item) {
        if (item != null) {
            // Type 0 opens the url as a VIEW intent, 1 and 2 open BrowserActivity with the type
            // passed along, and 3 asks the presenter for a version check; other values do nothing.
            switch (item.type) {
                case 0:
                    openUrl(item);
                    break;
                case 1:
                case 2:
                    openBrowser(item);
                    break;
                case 3:
                    ((AboutPresenter) mPresenter).checkAppVersion();
                    break;
            }
        }
    }

    /**
     * isWeb 1 maps to type 1 and any other value to type 2. Because each new row is checked
     * against the growing list, the input urls x/a, X/A, x/b add x/a and x/b and skip X/A as a
     * case-insensitive match.
     */
    private List<MeListItemModel> buildItems(List<ContractInfo> list) {
        if (list != null && list.size() > 0) {
            for (ContractInfo contract : list) {
                MeListItemModel item = new MeListItemModel();
                item.text = contract.getTitle();
                item.url = contract.url;
                if (contract.isWeb == 1) {
                    item.type = 1;
                } else {
                    item.type = 2;
                }

                if (!containsUrl(item)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Compares urls ignoring case against every held row with a non-empty url; a null item.url
     * never matches, since equalsIgnoreCase(null) returns false.
     */
    private boolean containsUrl(MeListItemModel item) {
        boolean found = false;
        for (MeListItemModel existing : items) {
            if (!TextUtils.isEmpty(existing.url) && existing.url.equalsIgnoreCase(item.url)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void openUrl(MeListItemModel item) {
        // 跳转应用市场
        try {
            // Any failure to start the activity, such as no app handling the market scheme, is
            // caught and shown as a toast.
            Uri uri = Uri.parse(item.url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeText(this, "您的手机没有安装安卓应用市场app").show();
            Logger.e("MeAboutActivity", e.getMessage());
        }
    }

    /**
     * The browser screen receives the row's text as title plus its type and url.
     */
    private void openBrowser(MeListItemModel item) {
        // 跳到浏览器页面
        Intent i = new Intent(this, BrowserActivity.class);
        i.putExtra(BrowserActivity.TITLE_KEY, item.text);
        i.putExtra(BrowserActivity.TYPE_KEY, item.type);
        i.putExtra(BrowserActivity.URL_KEY, item.url);
        startActivity(i);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#fff3f4f7").titleBar(titleBar).keyboardEnable(true).init();
    }

    @Override
    protected void onDestroy() {
        // Presenter teardown runs after the base class's own destroy.
        super.onDestroy();
        ((AboutPresenter) mPresenter).onDestroy();
    }

    private boolean hasInstallPermission() {
        return EasyPermissions.hasPermissions(this, "android.permission.REQUEST_INSTALL_PACKAGES");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestInstallPermission() {
        // Request code 12004 links the grant back to onPermissionsGranted, which installs apkFile;
        // if the permission is already held, the install starts at once.
        if (!hasInstallPermission()) {
            EasyPermissions.requestPermissions(this, "为了您正常安装示例金融应用，需要您授权我们安装应用权限。拒绝后示例金融产品将无法正常安装", 12004,
                    "android.permission.REQUEST_INSTALL_PACKAGES");
        } else {
            ActivityUtils.installApk(this, getPackageName() + ".FileProvider", apkFile);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions so it can call this activity's PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Retry clears forceUpdate and re-runs the version check, which leads back to the update
     * dialog; cancel exits the process when the update is forced, else just dismisses.
     */
    private void showDownloadFailedDialog() {
        DialogUtils.showConfirmDialog(getSupportFragmentManager(),
                getResources().getString(R.string.base_text_download_apk_failed),
                "",
                getResources().getString(R.string.base_retry),
                getResources().getString(R.string.base_cancel),
                new DialogUtils.ButtonListener() {

                    @Override
                    public void onCancel() {
                        if (forceUpdate) {
                            System.exit(0);
                        } else {
                            DialogUtils.dismissDialog();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        DialogUtils.dismissDialog();

                        if (mPresenter != null) {
                            forceUpdate = false;
                            ((AboutPresenter) mPresenter).checkAppVersion();
                        }
                    }
                });
    }

    /**
     * The first event builds the progress dialog and binds its views in the init callback; later
     * events only update them. Cancelling asks the presenter to stop the download and exits the
     * process if the update is forced.
     */
    private void showDownloadProgress(long downloadSize, long fileSize) {
        if (updateDialog == null) {
            updateDialog = DialogUtils.showProgressDialog(this, getSupportFragmentManager(), view -> {
                progressBar = view.findViewById(R.id.progress_bar);
                progressText = view.findViewById(R.id.progress_text);
                updateProgress(downloadSize, fileSize);
            }, listener -> {
                if (mPresenter != null) {
                    ((AboutPresenter) mPresenter).cancelDownload();
                }
                if (forceUpdate) {
                    System.exit(0);
                }
            });
            // The dialog's views exist only once its transaction has run; later progress events need them.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            updateProgress(downloadSize, fileSize);
        }
    }

    private void updateProgress(long downloadSize, long fileSize) {
        progressBar.setMax((int) fileSize);
        progressBar.setProgress((int) downloadSize);
        // Percent is computed in long arithmetic before the int cast: 2,500,000 of 10,000,000
        // bytes gives 250,000,000 / 10,000,000 = 25, shown as "25%".
        int progress = (int) (100 * downloadSize / fileSize);
        progressText.setText(String.format("%d", progress) + "%");
    }

    /**
     * Stores the info and its force flag for the later handlers, then builds the dialog: a title,
     * a list of tips, and an update button that dismisses and starts the download from
     * downloadAddress.
     */
    private void showUpdateDialog(AppVersionInfo versionInfo) {
        if (versionInfo == null) {
            return;
        }
        appVersionInfo = versionInfo;
        forceUpdate = appVersionInfo.isForceUpdate();
        List<String> tipsInfo = appVersionInfo.getTipsInfo();
        DialogUtils.showAppUpdateDialog(this, getSupportFragmentManager(), view -> {
            TextView title = view.findViewById(R.id.main_update_dialog_title);
            title.setText(appVersionInfo.title);

            RecyclerView contentList = view.findViewById(R.id.content_list);
            contentList.setLayoutManager(new LinearLayoutManager(MeAboutActivity.this));
            SingleLayoutAdapter tipsAdapter = new SingleLayoutAdapter<String>(R.layout.base_app_update_dialog_item) {

                @Override
                protected void bindItem(ItemClickViewHolder holder, String s, int position) {
                    ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams());
                    // The first tip gets no top margin and later ones get 5dp, so tips are spaced
                    // without a leading gap.
                    if (position == 0) {
                        lp.topMargin = 0;
                    } else {
                        lp.topMargin = DimenUtils.dpToPx(MeAboutActivity.this, 5);
                    }

                    ((TextView) holder.itemView).setText(s);
                }
            };
            contentList.setAdapter(tipsAdapter);
            tipsAdapter.setData(tipsInfo);

            Button notUpdateButton = view.findViewById(R.id.main_button_not_update);
            notUpdateButton.setOnClickListener(v -> DialogUtils.dismissDialog());
            Button updateButton = view.findViewById(R.id.main_button_update);
            updateButton.setOnClickListener(v -> {
                DialogUtils.dismissDialog();
                ((AboutPresenter) mPresenter).downloadApk(appVersionInfo.downloadAddress);
            });
            View buttonGap = view.findViewById(R.id.main_button_gap);
            // A forced update hides the decline button and the gap beside it, leaving only the
            // update button.
            if (forceUpdate) {
                notUpdateButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                buttonGap.setVisibility(View.GONE);
            } else {
                notUpdateButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                buttonGap.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Installs the downloaded file only for request 12004 and only when the install permission
        // is among the granted ones.
        switch (requestCode) {
            case 12004:
                if (perms.contains("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    ActivityUtils.installApk(this, getPackageName() + ".FileProvider", apkFile);
                }
                break;
        }
    }

    /**
     * A denied install permission leaves the downloaded file uninstalled and shows no message.
     */
    @Override
    public void onPermissionsDenied(int i, @NonNull List<String> list) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
