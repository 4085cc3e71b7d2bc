/*
 * Drives the login screen. It checks account, phone and code input, then calls LoginModule for
 * password or SMS login, SMS codes, WeChat login, phone binding and contract lists. Each outcome
 * is reported by posting an event tagged with an action string. doInitProcess must run before
 * requestWxLogin or handleIntent, because it creates the wxApi they use; it also starts the first
 * contract query. handleIntent records the callback activity and routes the SDK intent to onResp,
 * which either closes that activity or passes the auth code to loginByWx. A successful account
 * login stores the returned token in preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.login.R;
import com.garlevel.loan.login.m.LoginModule;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.login.m.data.LoginInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class LoginPresenter extends BasePresenter implements IWXAPIEventHandler {

    /**
     * Performs every network call; each result comes back through an IModelObserver, whose
     * onNotify and onError are mapped to a success and an error action string.
     */
    private LoginModule loginModule;
    /**
     * Null until doInitProcess creates and registers it.
     */
    private IWXAPI wxApi;
    private Context context;
    /**
     * Set only by handleIntent; onResp finishes it after each SDK response, and onDestroy finishes
     * it if it is still open.
     */
    private Activity activity;

    public LoginPresenter(Context context) {
        this.context = context;
        loginModule = new LoginModule();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isFinishing check keeps an activity that is already closing from being finished a
        // second time when the presenter is torn down.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * isPassWord chooses between account/password login and phone/SMS-code login; any validation
     * failure posts action_login_param_error with a message suited to the mode and returns before
     * a request is made.
     */
    public void login(String userName, String passWord, boolean isPassWord) {
        // Checks run in order: empty user name, then phone format (SMS mode only), then empty
        // secret. For example, SMS mode with user "123" and an empty code gets the phone-format
        // message, not the empty-code one.
        if (TextUtils.isEmpty(userName)) {
            postEvent(isPassWord ? BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_null_user_name)
                    : BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_null_user_phone), "action_login_param_error");
            return;
        } else if (!isPassWord && !TextUtils.isEmpty(userName) && !PhoneUtils.isValid(userName)) {
            postEvent(BaseApplication.getInstance().getResources().getString(R.string.base_text_toast_phone_input_error),
                    "action_login_param_error");
            return;
        } else if (TextUtils.isEmpty(passWord)) {
            postEvent(isPassWord ? BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_null_user_password)
                    : BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_null_code), "action_login_param_error");
            return;
        }

        // Password mode sends Md5Utils.md5 of the password with an empty code and type 1; SMS mode
        // sends an empty password with the code and type 0.
        if (isPassWord) {
            // Loading is requested before the call; neither callback below posts a matching event
            // to hide it.
            postEvent(true, "action_show_loading");
            loginModule.login(userName, Md5Utils.md5(passWord), "", 1, new IContract.IModule.IModelObserver() {
                @Override
                public void onError(Throwable throwable) {
                    handleError((RxException) throwable);
                }

                @Override
                public void onNotify(Object loginInfo) {
                    handleLogin((LoginInfo) loginInfo);
                }

                public void handleLogin(LoginInfo loginInfo) {
                    // The token is written before the success event is posted, so it is already
                    // stored when action_LOGIN_SUCCESS goes out.
                    saveToken(loginInfo);
                    postEvent(BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_login_success),
                            "action_LOGIN_SUCCESS");
                }

                public void handleError(RxException throwable) {
                    postEvent(throwable, "action_LOGIN_ERROR");
                }
            });
        } else {
            postEvent(true, "action_show_loading");
            loginModule.login(userName, "", passWord, 0, new IContract.IModule.IModelObserver() {
                @Override
                public void onError(Throwable throwable) {
                    handleError((RxException) throwable);
                }

                @Override
                public void onNotify(Object loginInfo) {
                    handleLogin((LoginInfo) loginInfo);
                }

                public void handleLogin(LoginInfo loginInfo) {
                    saveToken(loginInfo);
                    postEvent(BaseApplication.getInstance().getResources().getString(R.string.login_text_toast_login_success),
                            "action_LOGIN_SUCCESS");
                }

                public void handleError(RxException throwable) {
                    postEvent(throwable, "action_LOGIN_ERROR");
                }
            });
        }
    }

    /**
     * type selects the event names: 1 posts action_get_sms_code_result or
     * action_get_sms_code_error, and any other value posts the bind variants.
     */
    public void sendSmsCode(String phone, int type) {
        // An empty or malformed phone posts the input-error message and sends no request.
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isValid(phone)) {
            postEvent(BaseApplication.getInstance().getResources().getString(R.string.base_text_toast_phone_input_error),
                    "action_login_param_error");
            return;
        }
        loginModule.getSmsCode(phone, type, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable throwable) {
                handleError((RxException) throwable);
            }

            @Override
            public void onNotify(Object notify) {
                if (type == 1) {
                    postEvent(true, "action_get_sms_code_result");
                } else {
                    postEvent(true, "action_get_sms_code_bind_result");
                }
            }

            public void handleError(RxException throwable) {
                if (type == 1) {
                    postEvent(throwable, "action_get_sms_code_error");
                } else {
                    postEvent(throwable, "action_get_sms_code_bind_error");
                }
            }
        });
    }

    /**
     * Returns false without sending when WeChat is not installed; otherwise returns what sendReq
     * reports. The actual auth result arrives later in onResp through handleIntent.
     */
    public boolean requestWxLogin() {
        if (!checkWxInstalled()) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The state value is echoed back with the response but is not checked in onResp.
        req.scope = "snsapi_userinfo";
        req.state = "demoapp";
        return wxApi.sendReq(req);
    }

    private boolean checkWxInstalled() {
        boolean result = true;
        // Shows a toast as well as returning false, so callers need not show their own message.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(context, "没有安装微信").show();
            result = false;
        }
        return result;
    }

    /**
     * A null result leaves any previously stored token in place.
     */
    private void saveToken(LoginInfo result) {
        if (result != null) {
            PrefsManager.getInstance().setString("key_token_value", result.token);
        }
    }

    @Override
    public void doInitProcess() {
        // The same app id is used to create the client and to register it; the type "0" contract
        // list is then loaded as part of init.
        wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        queryContracts("0");
    }

    /**
     * The activity must be stored before dispatching, because onResp finishes it.
     */
    public void handleIntent(Intent intent, Activity activity) {
        this.activity = activity;
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    // Share responses only close the callback activity; auth responses log in with the returned code.
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            }
            activity.finish();
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Only an ERR_OK auth response carries a usable code, which is passed to
                    // loginByWx; the other codes only show a toast.
                    String code = ((SendAuth.Resp) resp).code;
                    loginByWx(code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.makeText(context, "发送取消").show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.makeText(context, "发送被拒绝").show();
                    break;
                default:
                    ToastUtils.makeText(context, "发送返回").show();
                    break;
            }
            // Runs for every auth result, success included; the login request continues in the
            // presenter after the callback activity closes.
            activity.finish();
        }
    }

    /**
     * Posts the BindInfo returned for the auth code as action_check_bind_phone_result, or the
     * failure as action_check_bind_phone_error.
     */
    private void loginByWx(String code) {
        loginModule.loginByWx(code, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable throwable) {
                handleError((RxException) throwable);
            }

            @Override
            public void onNotify(Object result) {
                handleBindInfo((BindInfo) result);
            }

            public void handleBindInfo(BindInfo info) {
                postEvent(info, "action_check_bind_phone_result");
            }

            public void handleError(RxException throwable) {
                postEvent(throwable, "action_check_bind_phone_error");
            }
        });
    }

    /**
     * Unlike login, nothing is checked locally here; phone, SMS code and the earlier auth token go
     * straight to the module.
     */
    public void bindPhone(String phoneNumber, String smsCode, String oldAuthToken) {
        loginModule.bindPhone(phoneNumber, smsCode, oldAuthToken, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable throwable) {
                handleError((RxException) throwable);
            }

            @Override
            public void onNotify(Object result) {
                handleBindInfo((BindInfo) result);
            }

            public void handleBindInfo(BindInfo info) {
                postEvent(info, "action_bind_phone_result");
            }

            public void handleError(RxException throwable) {
                postEvent(throwable, "action_bind_phone_error");
            }
        });
    }

    /**
     * Called with "0" during init and available for other types; the list or error is posted as
     * action_query_contract_result or action_query_contract_error.
     */
    public void queryContracts(String type) {
        loginModule.queryContractList(type, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable throwable) {
                handleError((RxException) throwable);
            }

            @Override
            public void onNotify(Object result) {
                // The unchecked cast relies on the module delivering a List of ContractInfo for
                // this request.
                handleContracts((List<ContractInfo>) result);
            }

            public void handleContracts(List<ContractInfo> result) {
                postEvent(result, "action_query_contract_result");
            }

            public void handleError(RxException throwable) {
                postEvent(throwable, "action_query_contract_error");
            }
        });
    }

}
