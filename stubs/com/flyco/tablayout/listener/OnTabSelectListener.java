// Stand-in for FlycoTabLayout's tab click listener (com.flyco.tablayout.listener.OnTabSelectListener),
// which no registry serves for the support library. Written from the app's calls.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
