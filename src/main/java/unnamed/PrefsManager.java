/*
 * Singleton front for SpUtils to read and write string and boolean preferences; the JVM creates
 * the instance when InstanceHolder is first touched through getInstance, which makes creation lazy
 * without locking.
 */
package unnamed;

public class PrefsManager {

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        return PrefsManager.InstanceHolder.INSTANCE;
    }

    public String getValue(String key, String defValue) {
        return SpUtils.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return SpUtils.getBoolean(key, defValue);
    }

    public void setString(String key, String value) {
        SpUtils.setString(key, value);
    }

    public void setBoolean(String key, boolean value) {
        SpUtils.setBoolean(key, value);
    }

    /**
     * Logs out by overwriting the three login keys with empty strings rather than removing them.
     */
    public void clearLoginInfo() {
        setString("key_user_userLogin", "");
        setString("key_user_userId", "");
        setString("key_token_value", "");
    }

    static class InstanceHolder {

        private static PrefsManager INSTANCE = new PrefsManager();
    }
}
