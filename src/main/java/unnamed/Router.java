/*
 * Maps route paths to activities and fragments without generated route tables. init fills the
 * static Warehouse maps from the nested group classes. navigate looks a path up, passes a Postcard
 * through the registered interceptors one by one and starts the destination activity, and get
 * returns a fragment built by the owning module's service. init has to run before navigate or get,
 * since both read only what it loaded into Warehouse.routes.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.bill.v.activity.BillDetailActivity;
import com.garlevel.loan.bill.v.activity.BillRepayConfirmActivity;
import com.garlevel.loan.bill.v.activity.BillRepayPeriodsActivity;
import com.garlevel.loan.bill.v.activity.BillRepayRecordActivity;
import com.garlevel.loan.bill.v.widget.BillFragment;
import com.garlevel.loan.credit.v.activity.AddBankCardActivity;
import com.garlevel.loan.credit.v.activity.BankListActivity;
import com.garlevel.loan.credit.v.activity.LoanRecordActivity;
import com.garlevel.loan.credit.v.activity.RealNameActivity;
import com.garlevel.loan.credit.v.widget.CreditFragment;
import com.garlevel.loan.login.v.LoginActivity;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.me.v.activity.MeMsgListActivity;
import com.garlevel.loan.me.v.activity.MeRealnameActivity;
import com.garlevel.loan.me.v.widget.MeFragment;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.IBillModuleService;
import com.garlevel.loan.module.service.ICreditModuleService;
import com.garlevel.loan.module.service.IMeModuleService;

import java.util.Map;

/**
 * 路由：按RouterConfig中的路径打开Activity或取得Fragment。
 * 路由表由本类的分组加载器在init时写入Warehouse（没有@Route注解，也没有生成的路由表）。
 */
public class Router {

    private static final String TAG = "Router";

    /**
     * Set by init; startActivity falls back to it as the Context when no current activity is
     * available.
     */
    private Application application;
    private boolean debug;

    private Router() {
    }

    public static Router getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(boolean debug, Application application) {
        this.debug = debug;
        this.application = application;
        // First the group index: each group name maps to the class that knows that group's routes.
        new RouteRoot().loadInto(Warehouse.groupsIndex);
        for (Class<? extends IRouteGroup> group : Warehouse.groupsIndex.values()) {
            try {
                // Each group class is created by reflection and writes its paths into
                // Warehouse.routes; a group that fails to load is logged and skipped, and its
                // paths then resolve to nothing.
                group.newInstance().loadInto(Warehouse.routes);
            } catch (Exception e) {
                Logger.e(TAG, "load route group failed: " + e.getMessage());
            }
        }
        // Interceptors are loaded the same way, each initialized with the application before it
        // joins Warehouse.interceptors, whose order sets the order of the chain in intercept.
        new RouteInterceptors().loadInto(Warehouse.interceptorsIndex);
        for (Class<? extends IInterceptor> interceptor : Warehouse.interceptorsIndex.values()) {
            try {
                IInterceptor instance = interceptor.newInstance();
                instance.init(application);
                Warehouse.interceptors.add(instance);
            } catch (Exception e) {
                Logger.e(TAG, "load interceptor failed: " + e.getMessage());
            }
        }
    }

    /**
     * 打开path对应的Activity，extras可为null
     */
    public void navigate(String path, Bundle extras) {
        RouteMeta meta = Warehouse.routes.get(path);
        // A missing path and a path registered as a fragment both end here, with only an error
        // log; nothing is opened.
        if (meta == null || meta.getType() != RouteType.ACTIVITY) {
            Logger.e(TAG, "no activity route for " + path);
            return;
        }
        if (debug) {
            Logger.d(TAG, "navigate " + path);
        }
        // The Postcard carries the route's group, destination, type, extra and priority, so
        // interceptors see the same data as the route table; the URI argument is left null.
        Postcard postcard = new Postcard(path, meta.getGroup(), null, extras);
        postcard.setDestination(meta.getDestination());
        postcard.setType(meta.getType());
        postcard.setExtra(meta.getExtra());
        postcard.setPriority(meta.getPriority());
        // Starting at index 0 runs the whole interceptor chain before the activity is launched.
        intercept(postcard, 0);
    }

    /**
     * 打开path对应的Activity，不带参数
     */
    public void navigate(String path) {
        navigate(path, null);
    }

    /**
     * 取得path对应的Fragment实例，由各模块的服务创建
     */
    public Object get(String path) {
        // Only fragment routes pass; activity paths and unknown paths return null.
        RouteMeta meta = Warehouse.routes.get(path);
        if (meta == null || meta.getType() != RouteType.FRAGMENT) {
            Logger.e(TAG, "no fragment route for " + path);
            return null;
        }
        ModuleServiceManager services = ModuleServiceManager.getInstance();
        // The fragment comes from the module service picked by the route's group, not from the
        // destination class stored in the route. For example, RouterConfig.bill_BillFragment has
        // group "bill", so BillModuleServiceImpl's getBillFragment supplies it. Any other group
        // gives null.
        switch (meta.getGroup()) {
            case "credit":
                return ((ICreditModuleService) services.getService("CreditModuleServiceImpl")).getCreditFragment();
            case "bill":
                return ((IBillModuleService) services.getService("BillModuleServiceImpl")).getBillFragment();
            case "me":
                return ((IMeModuleService) services.getService("MeModuleServiceImpl")).getMeFragment();
            default:
                return null;
        }
    }

    private void intercept(final Postcard postcard, final int index) {
        // Past the last interceptor the chain is done; with no interceptors registered this
        // happens on the first call, and the activity starts at once.
        if (index >= Warehouse.interceptors.size()) {
            startActivity(postcard);
            return;
        }
        // Each interceptor resumes the chain from its callback: onContinue moves to the next index
        // with the postcard it passes back. With two interceptors the calls go 0, then 1, then 2,
        // which equals size, so the activity starts. The chain advances only when an interceptor
        // calls back.
        Warehouse.interceptors.get(index).process(postcard, new InterceptorCallback() {
            @Override
            public void onContinue(Postcard card) {
                intercept(card, index + 1);
            }

            @Override
            public void onInterrupt(Throwable exception) {
                // An interrupted chain only logs; the activity is not started and the caller is
                // not told.
                Logger.i(TAG, "navigation to " + postcard.getPath() + " interrupted");
            }
        });
    }

    private void startActivity(Postcard postcard) {
        Context context = null;
        // The current activity is preferred as the Context so the new screen opens in its task;
        // the application is the fallback when none is available.
        if (application instanceof BaseApplication) {
            context = ((BaseApplication) application).getCurrentActivity();
        }
        if (context == null) {
            context = application;
        }
        Intent intent = new Intent(context, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // Context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static RouteMeta activity(Class<?> destination, String path, String group) {
        // Every route gets the same priority of -1 and extra of Integer.MIN_VALUE, so these two
        // fields never tell routes apart; navigate only copies them into the Postcard.
        return RouteMeta.build(RouteType.ACTIVITY, destination, path, group, -1, Integer.MIN_VALUE);
    }

    private static RouteMeta fragment(Class<?> destination, String path, String group) {
        return RouteMeta.build(RouteType.FRAGMENT, destination, path, group, -1, Integer.MIN_VALUE);
    }

    /**
     * 分组索引
     */
    public static class RouteRoot implements RouteInitializer {
        /**
         * The keys here are the group names; the group string each route carries comes separately
         * from its loadInto call, and get switches on that string.
         */
        @Override
        public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
            routes.put("main", MainGroup.class);
            routes.put("login", LoginGroup.class);
            routes.put("bill", BillGroup.class);
            routes.put("credit", CreditGroup.class);
            routes.put("me", MeGroup.class);
        }
    }

    /**
     * 拦截器索引：没有路由标记为需要登录检查，LoginInterceptor不在此登记
     */
    public static class RouteInterceptors implements RouteInterceptorLoader {
        /**
         * Nothing is registered, so this loader adds no entries to Warehouse.interceptorsIndex.
         */
        @Override
        public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptorMap) {
        }
    }

    public static class MainGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put(RouterConfig.main_MainActivity, activity(MainActivity.class, RouterConfig.main_MainActivity, "main"));
        }
    }

    public static class LoginGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put(RouterConfig.login_LoginActivity, activity(LoginActivity.class, RouterConfig.login_LoginActivity, "login"));
        }
    }

    public static class BillGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // Fragment routes are listed so get finds a FRAGMENT entry for the path; their
            // destination classes are not used to build the fragment.
            atlas.put(RouterConfig.bill_BillFragment, fragment(BillFragment.class, RouterConfig.bill_BillFragment, "bill"));
            atlas.put(RouterConfig.bill_BillDetailActivity, activity(BillDetailActivity.class, RouterConfig.bill_BillDetailActivity, "bill"));
            atlas.put(RouterConfig.bill_RepayRecordActivity, activity(BillRepayRecordActivity.class, RouterConfig.bill_RepayRecordActivity, "bill"));
            atlas.put(RouterConfig.bill_BillRepayPeriodsActivity, activity(BillRepayPeriodsActivity.class, RouterConfig.bill_BillRepayPeriodsActivity, "bill"));
            atlas.put(RouterConfig.bill_BillRepayConfirmActivity, activity(BillRepayConfirmActivity.class, RouterConfig.bill_BillRepayConfirmActivity, "bill"));
        }
    }

    public static class CreditGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put(RouterConfig.credit_CreditFragment, fragment(CreditFragment.class, RouterConfig.credit_CreditFragment, "credit"));
            atlas.put(RouterConfig.credit_AddBankCardActivity, activity(AddBankCardActivity.class, RouterConfig.credit_AddBankCardActivity, "credit"));
            atlas.put(RouterConfig.credit_LoanRecordActivity, activity(LoanRecordActivity.class, RouterConfig.credit_LoanRecordActivity, "credit"));
            atlas.put(RouterConfig.credit_RealNameActivity, activity(RealNameActivity.class, RouterConfig.credit_RealNameActivity, "credit"));
            atlas.put(RouterConfig.credit_BankListActivity, activity(BankListActivity.class, RouterConfig.credit_BankListActivity, "credit"));
        }
    }

    public static class MeGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put(RouterConfig.me_MeFragment, fragment(MeFragment.class, RouterConfig.me_MeFragment, "me"));
            atlas.put(RouterConfig.me_MeRealnameActivity, activity(MeRealnameActivity.class, RouterConfig.me_MeRealnameActivity, "me"));
            atlas.put(RouterConfig.me_MeMsgListActivity, activity(MeMsgListActivity.class, RouterConfig.me_MeMsgListActivity, "me"));
        }
    }

    /**
     * The instance is created on the first getInstance call, when this holder class is
     * initialized.
     */
    static class InstanceHolder {
        private static final Router INSTANCE = new Router();
    }
}
