package com.norvato.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 手机号: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && str.matches("1\\d{10}");
    }

    /**
     * Removes every whitespace character, inside the text too.
     */
    public static String trimAll(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * True when the text holds only letters and digits.
     */
    public static boolean isNumberLetter(String str) {
        return str != null && str.matches("[a-zA-Z0-9]+");
    }
}
