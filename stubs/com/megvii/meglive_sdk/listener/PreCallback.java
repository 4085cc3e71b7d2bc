// Stand-in for the Megvii MegLive face SDK's preparation callback (com.megvii.meglive_sdk),
// a vendor library no registry serves. Written from the app's calls.
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String bizToken, int errorCode, String errorMessage);
}
