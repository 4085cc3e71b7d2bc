// Stand-in for XBanner's banner item base (com.stx.xhb.xbanner.entity.SimpleBannerInfo), which no
// registry serves. Written from the app's calls.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    /** The item's image source. */
    public abstract Object getXBannerUrl();
}
