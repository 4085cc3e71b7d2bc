/*
 * Banner item for the XBanner view; getXBannerUrl hands it the bannerUrl field.
 */
package com.garlevel.loan.credit.net.response;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class AdvertiseInfo extends SimpleBannerInfo {

    public String bannerUrl;

    @Override
    public String getXBannerUrl() {
        return bannerUrl;
    }
}
