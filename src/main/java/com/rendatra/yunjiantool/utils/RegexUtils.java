/*
 * Validates phone numbers with a loose pattern; null counts as invalid.
 */
package com.rendatra.yunjiantool.utils;

public class RegexUtils {

    /**
     * 简单验证手机号：1开头的11位数字
     */
    public static boolean isMobileSimple(String input) {
        return input != null && input.matches("^1\\d{10}$");
    }
}
