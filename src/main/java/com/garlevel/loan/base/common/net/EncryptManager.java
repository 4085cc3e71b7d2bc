/*
 * Process-wide store of per-request encryption keys held in a ConcurrentHashMap keyed by
 * "url#requestId". EncryptInterceptor adds keys while encrypting, reads them to decrypt the reply,
 * then removes them. The holder class creates the single instance on the first getInstance call.
 */
package com.garlevel.loan.base.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加密密钥管理
 */

public class EncryptManager {

    private Map<String, InnerSecretKeys> secretKeysMap;

    /**
     * One request's AES key, MAC key and salt; doEncrypt fills all three.
     */
    public static class InnerSecretKeys {
        public String aesKey;
        public String macKey;
        public String salt;
    }

    private EncryptManager()  {
        secretKeysMap = new ConcurrentHashMap<>();
    }

    static class SingletonHolder {
        private static final EncryptManager INSTANCE = new EncryptManager();
    }

    public static EncryptManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSecretKeys(String requestKey, InnerSecretKeys secretKeys) {
        secretKeysMap.put(requestKey, secretKeys);
    }

    public InnerSecretKeys getSecretKeys(String requestKey) {
        return secretKeysMap.get(requestKey);
    }

    public void removeSecretKeys(String requestKey) {
        if (secretKeysMap.containsKey(requestKey)) {
            secretKeysMap.remove(requestKey);
        }
    }

}
