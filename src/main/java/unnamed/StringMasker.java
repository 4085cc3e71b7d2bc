/*
 * Masks parts of strings with '*' for display: maskRange hides a clamped index range, while
 * maskCardNumber hides all but the last four characters of a card number and regroups the result
 * in blocks of four. Null or empty input is returned unchanged.
 */
package unnamed;

import android.text.TextUtils;

/**
 * @Desc 字符遮罩处理工具类
 */

public class StringMasker {

    /**
     * from and to are inclusive and clamped into the string, and if from exceeds to afterwards
     * only index to is masked: ("13812345678", 3, 6) gives "138****5678", and ("abc", 5, 9) clamps
     * to=2 and from=2, giving "ab*".
     */
    public static String maskRange(String srcStr, int from, int to) {
        if (!TextUtils.isEmpty(srcStr)) {
            int totalLen = srcStr.length();
            if (from < 0) {
                from = 0;
            }
            if (to > totalLen - 1) {
                to = totalLen - 1;
            }
            if (from > to) {
                from = to;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < totalLen; i++) {
                if (i >= from && i <= to) {
                    sb.append("*");
                } else {
                    sb.append(srcStr.charAt(i));
                }
            }
            return sb.toString();
        } else {
            return srcStr;
        }
    }

    public static String maskCardNumber(String srcStr) {
        if (!TextUtils.isEmpty(srcStr)) {
            // Spaces are removed first, so "1234 5678 9012 3456" is masked like the bare 16
            // characters.
            String digits = srcStr.replace(" ", "");
            if (!TextUtils.isEmpty(digits)) {
                int totalLen = digits.length();
                // Indices below totalLen-4 become '*'; with four or fewer characters lastIndex is
                // zero or negative and nothing is masked.
                int lastIndex = totalLen - 4;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < totalLen; i++) {
                    if (i >= 0 && i < lastIndex) {
                        sb.append("*");
                    } else {
                        sb.append(digits.charAt(i));
                    }
                }
                StringBuffer newSb = new StringBuffer();
                String tempStr = sb.toString();
                for (int i = 0; i < tempStr.length(); i++) {
                    // A space goes before every fourth character after the first, so 16 characters
                    // give "**** **** **** 3456".
                    if (i > 0 && i % 4 == 0) {
                        newSb.append(" ");
                    }
                    newSb.append(tempStr.charAt(i));
                }
                return newSb.toString();
            } else {
                return srcStr;
            }
        } else {
            return srcStr;
        }
    }
}
