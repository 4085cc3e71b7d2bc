// Stand-in for the Megvii licence manager SDK (com.megvii.licensemanager.Manager), a vendor
// library no registry serves. Written from the app's calls. There is no licence server here,
// so every licence request is refused and no licence is ever activated.
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {

    private ILicenseManager licenseManager;

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Would fetch a licence for the request context and activate it in the registered SDK. No
     * licence server can be reached, so this always refuses: it returns null and activates nothing.
     */
    public String takeLicenseFromNetwork(String requestContext) {
        return null;
    }
}
