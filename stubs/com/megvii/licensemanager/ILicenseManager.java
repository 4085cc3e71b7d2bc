// Stand-in for the Megvii licence manager SDK's licence interface (com.megvii.licensemanager),
// a vendor library no registry serves. Written from the app's calls (unnamed.IdCardLicence).
package com.megvii.licensemanager;

/** A licensed SDK as the licence manager sees it. */
public interface ILicenseManager {
    /** The request context for a licence, built for the given user id. */
    String getContext(String uuid);

    /** Activates a licence; returns its expiry time, 0 when it fails. */
    long activateLicence(String licence);

    String getVersion();
}
