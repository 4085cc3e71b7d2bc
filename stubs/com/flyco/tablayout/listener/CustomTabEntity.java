// Stand-in for FlycoTabLayout's tab model (com.flyco.tablayout.listener.CustomTabEntity), which no
// registry serves for the support library. Written from the app's calls.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    /** Drawable resource shown while the tab is selected. */
    int getTabSelectedIcon();

    /** Drawable resource shown while the tab is not selected. */
    int getTabUnselectedIcon();
}
