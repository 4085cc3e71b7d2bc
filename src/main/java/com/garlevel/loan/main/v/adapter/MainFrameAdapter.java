/*
 * Supplies a view pager with one fragment per tab entity, building each fragment through Router
 * from the entity's tab index and caching it by pager position behind a soft reference. Until
 * setTabEntities is called the list is empty, so getCount is zero and no page is built. Calling
 * setTabEntities again replaces the list, clears the cache and notifies the pager. getCount,
 * getPageTitle and getItem all index the same list, so positions line up with entries. The other
 * overrides hand straight to FragmentPagerAdapter, and setPrimaryItem logs first.
 */
package com.garlevel.loan.main.v.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.garlevel.loan.main.entity.TabEntity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.Router;

public class MainFrameAdapter extends FragmentPagerAdapter {
    private List<TabEntity> tabEntities = new ArrayList<>();
    private Context mContext;
    /**
     * Soft references let cached fragments be reclaimed under memory pressure, after which getItem
     * rebuilds them; keys are pager positions, not tab indexes.
     */
    private SparseArray<SoftReference<Fragment>> fragmentCache;

    public MainFrameAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentCache = new SparseArray<>();
        mContext = context;
    }

    /**
     * Replaces the whole tab list and drops the fragments built for the old one, then notifies
     * the pager. Every entry must be a TabEntity, or the cast throws ClassCastException.
     */
    public void setTabEntities(List<CustomTabEntity> entities) {
        tabEntities.clear();
        fragmentCache.clear();
        for (CustomTabEntity entity : entities) {
            tabEntities.add((TabEntity) entity);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Logs the position and the class name of the page becoming primary before delegating.
        Logger.d("setPrimaryItem", "position = " + position + "; name = " + object.getClass().getName());
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabEntities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabEntities.get(position).getTabTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException here.
        TabEntity tabEntity = tabEntities.get(position);
        Fragment fragment = null;
        SoftReference<Fragment> cached = fragmentCache.get(position);
        // Both checks are needed, because the entry may be absent or its fragment may already have
        // been collected.
        if (cached != null && cached.get() != null) {
            fragment = cached.get();
        } else {
            // The route is chosen by the entity's tab index, not its position, so an entity at
            // position 0 with tab index 2 gets "/me/MeFragment".
            fragment = createFragment(tabEntity.getTabIndex());
            // Only non-null fragments are cached; a null from createFragment is returned without
            // being stored.
            if (fragment != null) {
                fragmentCache.put(position, new SoftReference<Fragment>(fragment));
            }
        }
        return fragment;
    }

    private Fragment createFragment(int tabIndex) {
        Fragment fragment = null;
        // Any tab index other than 0, 1 or 2 matches no case and leaves fragment null.
        switch (tabIndex) {
            case 0:
                fragment = (Fragment) Router.getInstance().get("/credit/CreditFragment");
                break;
            case 1:
                fragment = (Fragment) Router.getInstance().get("/bill/BillFragment");
                break;
            case 2:
                fragment = (Fragment) Router.getInstance().get("/me/MeFragment");
                break;
        }
        return fragment;
    }
}
