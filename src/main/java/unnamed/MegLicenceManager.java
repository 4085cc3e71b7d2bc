/*
 * Implements the licence interface by delegating to native IDCardDetect calls tagged with a fixed
 * SDK version string. activateLicence sets the licence and then reports its expiry in milliseconds
 * through getExpiryTime, where 0 means failure or an expired licence.
 */
package unnamed;

import android.content.Context;

import com.megvii.sdk.jni.IDCardDetect;

public class MegLicenceManager implements IdCardLicence {

    /**
     * context is ignored; the class keeps no state.
     */
    public MegLicenceManager(Context context) {
    }

    @Override
    public String getContext(String liscence) {
        // Locks on the class object, so getContext calls from all instances run one at a time.
        synchronized (MegLicenceManager.class) {
            return IDCardDetect.nativeGetContext(liscence, "MegIDCardQuality 1.4.0A");
        }
    }

    @Override
    public long activateLicence(String directKey) {
        long value = 0;
        // 0 is returned when the native call rejects the key, and also when the key is accepted
        // but already expired.
        if (IDCardDetect.nativeSetLicence(directKey)) {
            value = getExpiryTime();
        }
        return value;
    }

    /**
     * 获取授权有效期
     *
     * @return 过期时间
     */
    public long getExpiryTime() {
        // The native expiry is in seconds; multiplying by 1000 gives milliseconds to compare with
        // currentTimeMillis. For example, a native value of 5 becomes 5000 ms, which is in the
        // past, so 0 is returned.
        long value = IDCardDetect.nativeGetExpireTime("MegIDCardQuality 1.4.0A") * 1000L;
        return System.currentTimeMillis() > value ? 0 : value;
    }

    @Override
    public String getVersion() {
        return "MegIDCardQuality 1.4.0A";
    }

}
