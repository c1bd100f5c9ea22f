/*
 * String checks and formatting: phone and password validation by regex, a password strength score,
 * decimal rounding through BigDecimal, and reading one parameter from a URL query string.
 */
package com.dallalor.core.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 密码格式：6-20 位，字母、数字或英文符号，不含空格
     */
    private static final Pattern VALID_PWD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static String formatDot(double value, int scale) {
        return formatDot(value, scale, RoundingMode.HALF_UP);
    }

    public static String formatDot(double value, int scale, RoundingMode mode) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // BigDecimal.valueOf uses the shortest decimal text of the double, so with HALF_UP 2.675
        // rounds to 2.68 and 1.005 to 1.01, where the exact binary value would round down. NaN and
        // infinities are returned as text because BigDecimal cannot hold them.
        return BigDecimal.valueOf(value).setScale(scale, mode).toPlainString();
    }

    /**
     * 四舍五入保留两位小数
     */
    public static String formatTwoDecimal(double value) {
        return formatDot(value, 2);
    }

    public static boolean isChinaMobile(String mobile) {
        return mobile != null && CHINA_MOBILE.matcher(mobile).matches();
    }

    /**
     * 密码强度：0 弱（少于 6 位或只有一类字符），1 中（两类字符），2 强（三类及以上）。
     * 字符分为数字、小写字母、大写字母、其他符号四类。
     *
     * @param account 账号，调用处都传 null
     */
    public static int checkPwdStrength(String pwd, String account) {
        if (pwd == null || pwd.length() < 6) {
            return 0;
        }
        boolean digit = false, lower = false, upper = false, other = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else {
                other = true;
            }
        }
        // Each class counts once, however often it appears: abc123 has two classes and scores 1,
        // Abc123 has three and scores 2, and aaaaaa has one and scores 0. Any character that is
        // not an ASCII digit or letter, including spaces and non-Latin letters, counts as other.
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
        if (kinds <= 1) {
            return 0;
        }
        return kinds == 2 ? 1 : 2;
    }

    public static boolean isValidPwd(String pwd) {
        return pwd != null && VALID_PWD.matcher(pwd).matches();
    }

    /**
     * 取 url 查询串中参数 name 的值（已解码），没有该参数时返回 null
     */
    public static String parseURLParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // The first pair whose raw, undecoded key equals name wins, and a bare key gives an empty
        // string. For ?a=1&b=x%20y#top, the name b yields x y, and a + is also decoded to a space.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(key)) {
                if (eq < 0) {
                    return "";
                }
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A malformed escape such as a lone % makes the decoder throw, so the raw
                    // value is returned instead.
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }
}
