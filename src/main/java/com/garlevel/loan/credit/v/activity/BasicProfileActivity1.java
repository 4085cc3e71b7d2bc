/*
 * Collects a borrower's basic profile on one form: home and work city picked from a
 * province-city-district wheel, home address text, company name and address, education and marital
 * labels, and two emergency contacts with relationship labels. Each input handler writes into
 * shared fields (the two AddressInfo objects, the selected label strings, the contact values),
 * animates that field's hint into view, and then calls updateSubmitState. That check looks at
 * every required value and switches the submit button's look. Submitting runs the check again,
 * builds form entries for the two cities only, and passes them to BaseInfoPresenter.addBaseInfo.
 * Picked contacts return through onActivityResult, and a denied contacts permission leads to a
 * settings prompt.
 */
package com.garlevel.loan.credit.v.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.view.LabelsView;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.IMainModuleService;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ActivityUtils;
import unnamed.AddressInfo;
import unnamed.AnimationFactory;
import unnamed.BaseInfoPresenter;
import unnamed.ContactInfo;
import unnamed.CreditDialogs;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.Logger;
import unnamed.ToastUtils;

/**
 * @info:填充基础信息，包括现居住地址，工作所在地，学历，婚姻，紧急联系人信息
 */
@Deprecated
public class BasicProfileActivity1 extends BaseFragmentActivity implements View.OnClickListener ,EasyPermissions.PermissionCallbacks {

    /**
     * Read from the launching intent under "editor_mode_key". It defaults to 0 when the extra is
     * absent, and stays 0 when there is no intent at all.
     */
    private int editorMode = 0;
    /**
     * One picker instance serves both the home and work city rows. showCityPicker reconfigures it
     * and replaces its listener on every open, and onCreate must call init with this activity
     * before it is shown.
     */
    private CityPickerView cityPicker = new CityPickerView();

    /**
     * Three-wheel mode (province, city, district), so onSelected receives all three beans. The
     * listener only acts when none of them is null.
     */
    private CityConfig.WheelType wheelType = CityConfig.WheelType.PRO_CITY_DIS;

    /**
     * Home address, created by whichever of the address watcher or the city picker fires first.
     * The picker fills the region fields and the address watcher fills building.
     */
    private AddressInfo liveInfo;
    /**
     * Work address, also created on first use. The picker fills the region fields, the company
     * name watcher sets detailAddress and the company address watcher sets building.
     */
    private AddressInfo workInfo;

    private EditText liveAddressEdit;
    private EditText companyNameEdit;
    private EditText companyAddressEdit;

    private View liveCityLayout;
    private View workCityLayout;
    private View commitButton;

    //学历和婚姻
    private LabelsView educationLabels, maritalLabels;
    /**
     * Hold the data of the last tapped label. initDataView seeds them with the first entry of each
     * list, so they are non-empty before any tap.
     */
    private String educationLevel;
    private String maritalStatus;

    //联系人信息
    private View contact1Layout, contact2Layout;
    private EditText contact1Edit, contact2Edit;
    private LabelsView relationship1Labels, relationship2Labels;
    private ContactInfo contact1Info, contact2Info;
    /**
     * Relationship picks plus the raw text of each contact field. updateSubmitState requires all
     * four to be non-empty.
     */
    private String relationship1, relationship2, contact1Value, contact2Value;

    /**
     * View id whose text handleContactPicked sets to the picked contact's name. A value equal to
     * R.id.contact1 fills contact1Info, and any other value fills contact2Info.
     */
    private int contactTargetId;

    /**
     * Looked up from ModuleServiceManager by the registered name "MainModuleServiceImpl" and cast.
     * It stays null when the activity has no intent.
     */
    private IMainModuleService mainModuleService;

    @Override
    protected BasePresenter createPresenter() {
        // submitBasicInfo casts mPresenter to BaseInfoPresenter, so whatever buildPresenter
        // returns must be of that type.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The picker and the module service are set up only inside this null check, so a missing
        // intent leaves both uninitialised.
        if (intent != null) {
            editorMode = intent.getIntExtra("editor_mode_key", 0);
            cityPicker.init(this);
            mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance()
                    .getService("MainModuleServiceImpl");
        }

    }

    @Override
    protected void initTitleBar() {
        // The page and the title bar use the same colour that initImmersionBar gives the status
        // bar.
        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff7f8fb"));
        titleBar.setBackgroundColor(Color.parseColor("#fff7f8fb"));
        // The back arrow just closes the screen, and nothing entered is saved.
        titleBar.getLeftView().setOnClickListener(v -> finish());
        titleBar.setTitle("基础信息");
    }

    @Override
    protected void initView() {
        liveCityLayout = findViewById(R.id.choose_live_city_layout);
        liveCityLayout.setOnClickListener(this);

        liveAddressEdit = findViewById(R.id.live_address);
        liveAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text stores nothing, so the previous building value is kept.
                // updateSubmitState still fails in that case, because it also reads
                // liveAddressEdit directly.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TextView tipView = findViewById(R.id.live_address_tip);
                    // The hint is animated in only on its first reveal. Once VISIBLE it is left
                    // alone, and no code here hides it again.
                    if (tipView != null && tipView.getVisibility() == View.GONE) {
                        tipView.setAnimation(AnimationFactory.createTipAnimation());
                        tipView.setVisibility(View.VISIBLE);
                    }

                    if (liveInfo == null) {
                        liveInfo = new AddressInfo();
                    }

                    // updateSubmitState requires this building value together with the province
                    // set by the city picker.
                    liveInfo.building = s.toString();
                }
                updateSubmitState();
            }
        });

        //学历
        educationLabels = findViewById(R.id.labels_education);
        // A label tap clears text focus (hiding the keyboard), stores the label's data as a String
        // and runs the check again.
        educationLabels.setOnLabelClickListener((label, data, position) -> {
            clearFocus();
            educationLevel = (String) data;
            updateSubmitState();
        });

        //婚姻情况
        maritalLabels = findViewById(R.id.labels_marrige);
        maritalLabels.setOnLabelClickListener((label, data, position) -> {
            clearFocus();
            maritalStatus = (String) data;
            updateSubmitState();
        });

        workCityLayout = findViewById(R.id.work_city_layout);
        workCityLayout.setOnClickListener(this);

        companyNameEdit = findViewById(R.id.company_name);
        companyNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TextView tipView = findViewById(R.id.company_name_tip);
                    if (tipView != null && tipView.getVisibility() == View.GONE) {
                        tipView.setAnimation(AnimationFactory.createTipAnimation());
                        tipView.setVisibility(View.VISIBLE);
                    }
                    if (workInfo == null) {
                        workInfo = new AddressInfo();
                    }

                    // The company name goes into detailAddress, while the company address below
                    // goes into building. updateSubmitState requires both on workInfo.
                    workInfo.detailAddress = s.toString();
                }
                updateSubmitState();
            }
        });

        companyAddressEdit = findViewById(R.id.company_address);
        companyAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TextView tipView = findViewById(R.id.company_address_tip);
                    if (tipView != null && tipView.getVisibility() == View.GONE) {
                        tipView.setAnimation(AnimationFactory.createTipAnimation());
                        tipView.setVisibility(View.VISIBLE);
                    }

                    if (workInfo == null) {
                        workInfo = new AddressInfo();
                    }

                    workInfo.building = s.toString();
                }
                updateSubmitState();
            }
        });

        commitButton = findViewById(R.id.button_commit);
        commitButton.setOnClickListener(this);
        // Starts with the disabled look. The button stays clickable, and submitBasicInfo runs the
        // check again and shows a toast instead of submitting.
        commitButton.setBackgroundResource(R.drawable.base_bg_button_next_shape_disable);

        //联系人信息
        contact1Layout = findViewById(R.id.contact1_layout);
        contact1Layout.setOnClickListener(this);
        contact2Layout = findViewById(R.id.contact2_layout);
        contact2Layout.setOnClickListener(this);

        contact1Edit = findViewById(R.id.contact1);
        contact2Edit = findViewById(R.id.contact2);

        relationship1Labels = findViewById(R.id.labels_releationship1);
        relationship1Labels.setOnLabelClickListener((label, data, position) -> {
            clearFocus();
            relationship1 = (String) data;
            updateSubmitState();
        });
        relationship2Labels = findViewById(R.id.labels_releationship2);
        relationship2Labels.setOnLabelClickListener((label, data, position) -> {
            clearFocus();
            relationship2 = (String) data;
            updateSubmitState();
        });

        // Typing, or handleContactPicked writing a name into this field, updates contact1Value
        // through this watcher.
        contact1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TextView tipView = findViewById(R.id.contact1_tip);
                    if (tipView != null && tipView.getVisibility() == View.GONE) {
                        tipView.setAnimation(AnimationFactory.createTipAnimation());
                        tipView.setVisibility(View.VISIBLE);
                    }
                    // Empty text keeps the previous contact1Value.
                    contact1Value = s.toString();
                }
                updateSubmitState();
            }
        });

        contact2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TextView tipView = findViewById(R.id.contact2_tip);
                    if (tipView != null && tipView.getVisibility() == View.GONE) {
                        tipView.setAnimation(AnimationFactory.createTipAnimation());
                        tipView.setVisibility(View.VISIBLE);
                    }
                    contact2Value = s.toString();
                }
                updateSubmitState();
            }
        });
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events without data are dropped before the switch.
        if (event.data == null) {
            return;
        }

        // The render-result branch casts data to RenderInfoWrapper, so an event with that tag must
        // carry that type or a ClassCastException follows.
        switch (event.actionTag) {
            case "action_query_render_result":
                RenderInfoWrapper result = (RenderInfoWrapper)event.data;
                break;
            case "action_query_render_error":
                break;
            case "action_add_base_info_result":
                break;
            case "action_add_base_info_error":
                break;
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_basic_profile;
    }

    protected BaseInfoPresenter buildPresenter() {
        return new BaseInfoPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void initDataView(BaseEvent event) {


        List<String> eductionDatas = new ArrayList<String>();
        eductionDatas.add("博士");
        eductionDatas.add("硕士");
        eductionDatas.add("本科");
        eductionDatas.add("专科");
        eductionDatas.add("高中/中专");
        eductionDatas.add("初中及以下");

        // Defaults to the first education label, so the form can become submittable without a tap
        // on this group.
        educationLevel = "博士";

        educationLabels.setLabels(eductionDatas);

        List<String> marrigeDatas = new ArrayList<String>();
        marrigeDatas.add("未婚");
        marrigeDatas.add("已婚");

        maritalStatus = "未婚";

        maritalLabels.setLabels(marrigeDatas);

        List<String> relationshipData = new ArrayList<>();
        relationshipData.add("父亲");
        relationshipData.add("母亲");
        relationshipData.add("配偶");
        relationshipData.add("兄弟姐妹");
        relationshipData.add("其他");

        // Both relationships default to the first entry of the shared list, so the two contacts
        // start with the same relationship.
        relationship1 = "父亲";
        relationship2 = "父亲";

        relationship1Labels.setLabels(relationshipData);
        // The same list instance backs both relationship groups.
        relationship2Labels.setLabels(relationshipData);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The two city rows open the shared picker with the id of the
        // TextView that will show the result. The cancel and confirm ids both just dismiss the
        // current DialogUtils dialog, and the commit button validates and submits.
        int id = v.getId();
        if (id == R.id.choose_live_city_layout) {
            clearFocus();
            showCityPicker(R.id.live_city);
        } else if (id == R.id.work_city_layout) {
            clearFocus();
            showCityPicker(R.id.work_city);
        } else if (id == R.id.choose_cancel) {
            DialogUtils.dismissDialog();
        } else if (id == R.id.choose_sure) {
            DialogUtils.dismissDialog();
        } else if (id == R.id.button_commit) {
            clearFocus();
            submitBasicInfo();
        }
    }

    /**
     * description:弹出选择地址控件
     *
     * @param cityId: 显示所选地址的控件 id
     */
    private void showCityPicker(final int cityId) {
        // A new config is built on every open, with empty initial province, city and district and
        // cyclic wheels showing five rows. The separator height is 1dp converted to pixels.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("")
                .visibleItemsCount(5)
                .province("")
                .city("")
                .district("")
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .setCityWheelType(wheelType)
                .setCustomItemLayout(R.layout.credit_city_item)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setLineHeigh(DimenUtils.dpToPx(this, 1))
                .setLineColor("#ffbbbbbb")
                .drawShadows(true)
                .setShowGAT(false)
                .build();
        cityPicker.setConfig(cityConfig);
        // The listener is replaced on every open, so the captured cityId decides which address the
        // selection goes to.
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Any null bean means an incomplete pick. It is ignored and leaves the address and
                // hint untouched.
                if (province != null && city != null && district != null) {
                    StringBuilder sb = new StringBuilder();
                    // Names are joined with hyphens, so province A, city B and district C give
                    // "A-B-C". The form builders later rebuild the same string from the stored
                    // names.
                    sb.append(province.getName() + "-" + city.getName() + "-" + district.getName());

                    TextView hintView = null;
                    // Any id other than R.id.live_city is treated as the work address.
                    if (cityId == R.id.live_city) {
                        if (liveInfo == null) {
                            liveInfo = new AddressInfo();
                        }
                        // Ids and names are stored apart: ids go into countryName, postalCode and
                        // street, and names into province, city and district. updateSubmitState
                        // checks only the province name.
                        liveInfo.countryName = province.getId();
                        liveInfo.province = province.getName();

                        liveInfo.postalCode = city.getId();
                        liveInfo.city = city.getName();
                        liveInfo.street = district.getId();
                        liveInfo.district = district.getName();
                        hintView = findViewById(R.id.live_city_tip);
                    } else {
                        if (workInfo == null) {
                            workInfo = new AddressInfo();
                        }
                        workInfo.countryName = province.getId();
                        workInfo.province = province.getName();
                        workInfo.postalCode = city.getId();
                        workInfo.city = city.getName();
                        workInfo.street = district.getId();
                        workInfo.district = district.getName();
                        hintView = findViewById(R.id.work_city_tip);
                    }
                    // cityId is the TextView that shows the joined text, so the row displays what
                    // was stored.
                    TextView addressView = findViewById(cityId);
                    if (addressView != null) {
                        addressView.setText(sb.toString());
                    }

                    //触发地址控件的提示消息，并显示出来
                    if (hintView != null && hintView.getVisibility() == View.GONE) {
                        hintView.setAnimation(AnimationFactory.createTipAnimation());
                        hintView.setVisibility(View.VISIBLE);
                    }
                    updateSubmitState();
                }

            }

            @Override
            public void onCancel() {
            }
        });

        cityPicker.showCityPicker();
    }

    private void submitBasicInfo() {
        // The check runs again here because the button can be clicked even while it looks
        // disabled.
        boolean finished = updateSubmitState();
        if (!finished) {
            ToastUtils.makeText(this, getResources().getString(
                    R.string.credit_basic_profile_finish_tip)).show();
            return;
        }

        // Only the two city selections are sent, as hyphen-joined names, with home first and work
        // second.
        List<UserInfoAuth.FormInfo> formList = new ArrayList<>();
        formList.add(buildLiveCityForm(liveInfo));
        formList.add(buildWorkCityForm(workInfo));

        ((BaseInfoPresenter) mPresenter).addBaseInfo(formList);
    }

    private void handleContactPicked(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = null;
        Cursor cursor = null;
        // Defaults are empty strings, so a failed or empty query still yields a ContactInfo with
        // empty fields.
        String name = "";
        String phone = "";
        String relationId = "";

        try {
            uri = intent.getData();
            if (uri == null) {
                return;
            }

            // Queries the returned uri through the application's content resolver with a null
            // projection, which asks for all columns.
            cursor = BaseApplication.getInstance()
                    .getContentResolver().query(uri, null, null, null, null);

            // Only the first row is read. A null or empty cursor leaves name, phone and relationId
            // empty.
            if (null != cursor && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameCol = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // relationId holds the contact's _ID, which is later stored as
                // ContactInfo.relation.
                relationId = cursor.getString(id);
                name = cursor.getString(nameCol);

                int phoneNumberCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                        .Phone.NUMBER);
                phone = cursor.getString(phoneNumberCol);
            }
        } catch (Exception e) {
            // A failure while querying or reading is only logged, and the values read before it
            // are still applied below.
            Logger.e("BasicProfileActivity", e.getMessage());
        } finally {
            // finally also runs for the early return on a null uri, where cursor is still null.
            if (null != cursor) {
                cursor.close();
            }
        }
        // An empty name leaves the displayed text unchanged, but the ContactInfo below is still
        // replaced.
        if (!TextUtils.isEmpty(name)) {
            ((TextView) findViewById(contactTargetId)).setText(name);
        }

        //触发联系人控件的提示消息，并显示出来
        TextView hintView = null;
        // Each pick replaces the whole ContactInfo object for the chosen slot.
        if (contactTargetId == R.id.contact1) {
            contact1Info = new ContactInfo();
            contact1Info.relation = relationId;
            contact1Info.contactName = name;
            contact1Info.contactPhone = phone;
            hintView = findViewById(R.id.contact1_tip);
        } else {
            contact2Info = new ContactInfo();
            contact2Info.relation = relationId;
            contact2Info.contactName = name;
            contact2Info.contactPhone = phone;
            hintView = findViewById(R.id.contact2_tip);
        }
        if (hintView != null && hintView.getVisibility() == View.GONE) {
            hintView.setAnimation(AnimationFactory.createTipAnimation());
            hintView.setVisibility(View.VISIBLE);
        }
        updateSubmitState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Results go to the superclass first. EasyPermissions then routes them to
        // onPermissionsGranted or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d("BasicProfileActivity", "onRequestPermissionsResult requestCode=" +
                requestCode);

        //把结果直接转发给调用者，自己并不关注结果，不做其他处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("BasicProfileActivity", "onActivityResult requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 124 carries the picked contact back. Other codes, including 125 from the
        // settings jump in onPermissionsDenied, are ignored.
        switch (requestCode) {
            case 124:
                handleContactPicked(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant is only logged, and nothing here opens the contact picker.
        Logger.d("BasicProfileActivity", "onPermissionsGranted requestCode=" + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //提示去设置里面开启通讯录权限
        CreditDialogs.showContactPermissionDialog(this, getSupportFragmentManager(), dialog -> {
            // The dialog callback wires two controls: one dismisses the dialog and opens this
            // app's settings with request code 125, and the other only dismisses.
            View openSettingView = dialog.findViewById(R.id.button_open_settings);
            openSettingView.setOnClickListener(v -> {
                CreditDialogs.dismissDialog();
                //跳到设置页面，手动打开
                ActivityUtils.openAppSettings(this, 125);
            });

            View closeView = dialog.findViewById(R.id.dialog_close_layout);
            closeView.setOnClickListener(v -> CreditDialogs.dismissDialog());
        });
    }

    @Override
    protected void initImmersionBar() {
        // Two ImmersionBar chains run in order. The first turns on fitsSystemWindows. The second
        // sets dark status-bar text, the page colour, the base module's title bar view and
        // keyboard adjustment.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .init();

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff7f8fb")
                .titleBar(com.garlevel.loan.base.R.id.title_bar)
                .keyboardEnable(true)
                .init();

    }

    /**
     * Checks each of the five text fields. Only the focused one loses focus and has its soft
     * keyboard hidden before a label pick, picker or submit.
     */
    private void clearFocus() {
        if (liveAddressEdit.isFocused()) {
            liveAddressEdit.clearFocus();
            ActivityUtils.hideSoftInput(this, liveAddressEdit);
        }

        if (companyNameEdit.isFocused()) {
            companyNameEdit.clearFocus();
            ActivityUtils.hideSoftInput(this, companyNameEdit);
        }

        if (companyAddressEdit.isFocused()) {
            companyAddressEdit.clearFocus();
            ActivityUtils.hideSoftInput(this, companyAddressEdit);
        }

        if (contact1Edit.isFocused()) {
            contact1Edit.clearFocus();
            ActivityUtils.hideSoftInput(this, contact1Edit);
        }

        if (contact2Edit.isFocused()) {
            contact2Edit.clearFocus();
            ActivityUtils.hideSoftInput(this, contact2Edit);
        }
    }

    /**
     * Returns true only when every required value is present: home province and building plus
     * non-empty home address text; work province, building and detailAddress; both label choices;
     * both relationships; and both contact values. contact1Info and contact2Info are not part of
     * the check.
     */
    private boolean updateSubmitState() {
        boolean result = false;
        if (liveInfo != null && !TextUtils.isEmpty(liveInfo.province)
                && !TextUtils.isEmpty(liveInfo.building)
                && workInfo != null && !TextUtils.isEmpty(workInfo.province)
                && !TextUtils.isEmpty(workInfo.building) && !TextUtils.isEmpty(workInfo.detailAddress)
                && liveAddressEdit.getText() != null && !TextUtils.isEmpty(liveAddressEdit.getText().toString())
                && !TextUtils.isEmpty(educationLevel) && !TextUtils.isEmpty(maritalStatus)
                && !TextUtils.isEmpty(relationship1) && !TextUtils.isEmpty(relationship2)
                && !TextUtils.isEmpty(contact1Value) && !TextUtils.isEmpty(contact2Value)) {
            result = true;
        }

        // Only the background changes, and the button stays clickable either way.
        if (result) {
            commitButton.setBackgroundResource(R.drawable.base_bg_button_next_shape_normal);
        } else {
            commitButton.setBackgroundResource(R.drawable.base_bg_button_next_shape_disable);
        }
        return result;
    }

    /**
     * Stores the names under key "cityCode", so province P, city C and district D give "P-C-D". It
     * expects a non-null liveInfo, which the passing check in submitBasicInfo ensures.
     */
    private UserInfoAuth.FormInfo buildLiveCityForm(AddressInfo liveInfo) {
        UserInfoAuth.FormInfo formInfo = new UserInfoAuth.FormInfo();
        formInfo.formKey = "cityCode";
        formInfo.formValue = liveInfo.province + "-" + liveInfo.city + "-" + liveInfo.district;
        return formInfo;
    }

    /**
     * Same format under key "workCityCode", for the work address.
     */
    private UserInfoAuth.FormInfo buildWorkCityForm(AddressInfo workInfo) {
        UserInfoAuth.FormInfo formInfo = new UserInfoAuth.FormInfo();
        formInfo.formKey = "workCityCode";
        formInfo.formValue = workInfo.province + "-" + workInfo.city + "-" + workInfo.district;
        return formInfo;
    }

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };
}
