/*
 * Turns one list of loan orders into tabbed fragment pages: an all-orders page first, then one
 * page for each further status, in the order those statuses first appear. setOrders rebuilds the
 * status list, the per-status order lists and the fragment cache, and every other method reads
 * these by page position. getItem builds a LoanStateFragment or reuses a softly cached one, while
 * instantiateItem gives the page returned by the fragment manager the current orders and status
 * for its position. getItemPosition marks all pages as changed, so a data refresh rebuilds them.
 */
package com.garlevel.loan.credit.v.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.garlevel.loan.credit.net.response.LoanOrder;
import com.garlevel.loan.credit.v.widget.LoanStateFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoanRecordPagerAdapter extends FragmentPagerAdapter {


    /**
     * Holds the status for each page position; after setOrders index 0 is always LOAN_STATE_ALL,
     * and getCount, getPageTitle and getItem all index into this list.
     */
    private List<Integer> statuses = new ArrayList<>();
    /**
     * Maps each status to its orders; the all-status key maps to the caller's full list, and the
     * other keys map to lists built in setOrders.
     */
    private Map<Integer, List<LoanOrder>> ordersByStatus = new HashMap<>();

    private Context mContext;
    /**
     * Keeps the fragments built by getItem, keyed by position, through soft references, so memory
     * pressure may clear them and force a rebuild.
     */
    private SparseArray<SoftReference<Fragment>> fragmentCache = new SparseArray<>();

    public LoanRecordPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager hands back the page it holds for this position, which may have been
        // built for earlier orders, so it takes this position's current orders and status.
        LoanStateFragment fragment = (LoanStateFragment) super.instantiateItem(container, position);
        fragment.setOrders(ordersByStatus.get(statuses.get(position)));
        fragment.setStateFilter(statuses.get(position));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is laid out again after setOrders, so each one shows the new orders.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A status without a matching case gets an empty title.
        int status = statuses.get(position);
        String title = "";
        switch (status) {
            case LoanOrder.LOAN_STATE_ALL:
                title = "全部";
                break;
            case LoanOrder.LOAN_STATE_APPLYING:
                title = "申请中";
                break;
            case LoanOrder.LOAN_STATE_REPAYED:
                title = "已结清";
                break;
            case LoanOrder.LOAN_STATE_REPAYING:
                title = "还款中";
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        int status = statuses.get(position);
        SoftReference<Fragment> reference = fragmentCache.get(position);
        Fragment fragment;
        // A missing entry and a cleared soft reference both lead to a new fragment built from this
        // position's status and orders.
        if (reference == null || reference.get() == null) {
            fragment = createFragment(ordersByStatus.get(status), status);
            if (fragment != null) {
                fragmentCache.put(position, new SoftReference<>(fragment));
            }
        } else {
            fragment = reference.get();
        }
        return fragment;
    }

    private Fragment createFragment(List<LoanOrder> loanOrders, int status) {
        return LoanStateFragment.newInstance(loanOrders, status);
    }

    /**
     * Example: orders with statuses REPAYING, APPLYING, REPAYING, OVERDUE give the pages ALL,
     * REPAYING, APPLYING; REPAYING holds two orders and ALL holds all four. orders must be
     * non-null because it is iterated.
     */
    public void setOrders(List<LoanOrder> orders) {

        ordersByStatus.clear();
        statuses.clear();
        // Clearing the cache makes getItem build fragments for the new grouping instead of
        // returning ones made for the old positions.
        fragmentCache.clear();

        statuses.add(LoanOrder.LOAN_STATE_ALL);
        ordersByStatus.put(LoanOrder.LOAN_STATE_ALL, orders);

        for (LoanOrder order : orders) {
            // Overdue and failed orders appear only on the all-orders page.
            if (order.status == LoanOrder.LOAN_STATE_OVERDUE || order.status == LoanOrder.LOAN_STATE_FAIL)
                continue;//不单独展示状态为2和5的订单
            if (!statuses.contains(order.status))
                statuses.add(order.status);
            List<LoanOrder> loanOrders = ordersByStatus.get(order.status);
            if (loanOrders == null) {
                loanOrders = new ArrayList<>();
                loanOrders.add(order);
                ordersByStatus.put(order.status, loanOrders);
            } else {
                loanOrders.add(order);
            }
        }
    }


}
