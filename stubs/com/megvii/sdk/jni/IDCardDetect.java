// Stand-in for the JNI class of the Megvii IDCardQuality SDK (com.megvii.sdk.jni.IDCardDetect),
// a vendor library no registry serves. Written from the app's calls. There is no native detector
// and no licence: the licence is never accepted, its expiry reads 0, and the detector finds no card.
package com.megvii.sdk.jni;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class IDCardDetect {

    /** Result code of doDetect for "no ID card in the image". */
    private static final int NOT_IDCARD = 1;

    private static final AtomicLong nextHandle = new AtomicLong(1);

    public static long createApiHandle() {
        return nextHandle.getAndIncrement();
    }

    public static boolean loadModel(long handle, byte[] model) {
        return model != null && model.length > 0;
    }

    public static void releaseApiHandle(long handle) {
    }

    public static int doDetect(long handle, byte[] image, int width, int height, int mode, int direction) {
        return NOT_IDCARD;
    }

    /** No attributes without a detected card. */
    public static float[] getAttr() {
        return null;
    }

    public static void setConfig(long handle, int side, int[] roi, float blur, float glare, float shadow,
                                 boolean highlightCheck, boolean shadowCheck) {
    }

    public static ArrayList<PointF> getPoints(int which) {
        return new ArrayList<>();
    }

    public static ArrayList<Rect> getRects(int which) {
        return new ArrayList<>();
    }

    public static int[] getRect(int which) {
        return new int[4];
    }

    /** The licence request context: the user id and SDK version, as plain text. */
    public static String nativeGetContext(String uuid, String version) {
        return "{\"uuid\":\"" + uuid + "\",\"version\":\"" + version + "\"}";
    }

    public static boolean nativeSetLicence(String licence) {
        return false;
    }

    public static long nativeGetExpireTime(String version) {
        return 0;
    }
}
