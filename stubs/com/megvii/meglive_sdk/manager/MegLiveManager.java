// Stand-in for the Megvii MegLive face SDK (com.megvii.meglive_sdk.manager.MegLiveManager),
// a vendor library no registry serves. Written from the app's calls. The real SDK drives the
// camera and a liveness check; here there is no device, so the stand-in runs the callbacks as a
// passed check would and hands back a small data blob made from the biz token.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MegLiveManager {

    /** The SDK's success code. */
    public static final int SUCCESS = 1000;
    /** Reported when preDetect gets no biz token. */
    public static final int ILLEGAL_PARAMETER = 1001;
    /** Reported when startDetect runs before a successful preDetect. */
    public static final int NOT_PREPARED = 1002;

    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String bizToken;
    private int verticalDetectionType;

    private MegLiveManager() {
    }

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    /** Prepares a check for bizToken; reports on the main thread through callback. */
    public void preDetect(Context context, final String bizToken, String language, String host,
                          final PreCallback callback) {
        mainHandler.post(() -> {
            callback.onPreStart();
            if (TextUtils.isEmpty(bizToken)) {
                MegLiveManager.this.bizToken = null;
                callback.onPreFinish(bizToken, ILLEGAL_PARAMETER, "ILLEGAL_PARAMETER");
            } else {
                MegLiveManager.this.bizToken = bizToken;
                callback.onPreFinish(bizToken, SUCCESS, "");
            }
        });
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    /**
     * Runs the check prepared by preDetect and reports on the main thread. The data is a small
     * JSON blob: {"biz_token":..., "liveness":"PASS", "vertical_detection_type":...,
     * "sha256":hex SHA-256 of the biz token in UTF-8}.
     */
    public void startDetect(final DetectCallback callback) {
        final String token = bizToken;
        mainHandler.post(() -> {
            if (token == null) {
                callback.onDetectFinish(null, NOT_PREPARED, "NOT_PREPARED", null);
                return;
            }
            String data = "{\"biz_token\":\"" + token + "\",\"liveness\":\"PASS\","
                    + "\"vertical_detection_type\":" + verticalDetectionType + ","
                    + "\"sha256\":\"" + sha256Hex(token) + "\"}";
            callback.onDetectFinish(token, SUCCESS, "", data);
        });
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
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
