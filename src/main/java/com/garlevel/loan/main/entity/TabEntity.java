package com.garlevel.loan.main.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 首页底部tab：标题、选中/未选中图标和tab序号（0信用，1账单，2我的）
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unSelectedIcon;
    private int tabIndex;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon, int tabIndex) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.tabIndex = tabIndex;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
