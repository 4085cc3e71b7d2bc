// Stand-in for the Megvii IDCardQuality SDK's result type (com.megvii.idcardquality), a vendor
// library no registry serves. Written from the app's calls; the field names a and b are the ones
// the app's IdCardQualityChecker uses.
package com.megvii.idcardquality;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityResult {

    public enum IDCardResultType {
        IDCARD_QUALITY_FAILED_NONE,
        IDCARD_QUALITY_FAILED_ERRORARGUMENT,
        IDCARD_QUALITY_FAILED_NOTIDCARD,
        IDCARD_QUALITY_FAILED_NOTINBOUND,
        IDCARD_QUALITY_FAILED_NOTCLEAR,
        IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT,
        IDCARD_QUALITY_FAILED_HAVESHADOW,
        IDCARD_QUALITY_FAILED_NEEDFRONT,
        IDCARD_QUALITY_FAILED_NEEDBACK,
        IDCARD_QUALITY_FAILED_CONVERT,
        IDCARD_QUALITY_FAILED_UNKNOWN
    }

    /** The card's attributes. */
    public IDCardAttr a;
    /** The check's outcome. */
    public IDCardResultType b;

    /** The app reads only a and b, which the checker fills in. */
    public IDCardQualityResult(byte[] image, int width, int height) {
    }
}
