// Stand-in for the Megvii "apo" device SDK's fingerprint helper (com.megvii.apo.util.DeltaEncode),
// a vendor library no registry serves. Written from the app's call: ma() gives a device
// fingerprint, here computed from android.os.Build fields (no network).
package com.megvii.apo.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeltaEncode {

    /** Hex SHA-256 of the device's Build fields. */
    public static String ma() {
        String source = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE
                + "|" + Build.PRODUCT + "|" + Build.HARDWARE + "|" + Build.BOARD + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
