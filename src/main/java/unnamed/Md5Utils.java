/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest, or an empty string
 * for null or empty input or when MD5 is unavailable.
 */
package unnamed;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        String result = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text hashes in that
            // encoding.
            byte[] bytes = md5.digest(string.getBytes());
            for (byte b : bytes) {
                // b & 0xff makes the byte unsigned, and a single digit gets a leading zero, e.g.
                // 0x0a becomes "0a", keeping two characters per byte.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.e("MD5Util", e.getMessage());
        }
        return result;
    }
}
