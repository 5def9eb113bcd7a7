/*
 * Reads an int digit by digit from the left, adding each non-zero digit and its place name and
 * folding a run of zeros into one 零. Only 0 to 9999 work: a fifth place would index past UNITS,
 * and a minus sign gives a negative digit, and both throw.
 */
package com.garlavel.changxue.util;

/**
 * 阿拉伯数字转中文数字，如 12 → 十二，105 → 一百零五
 */
public class Num2Cnum {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String convert2CN_Num(int num) {
        // Zero is handled here because the loop skips every zero digit and would return an empty
        // string.
        if (num == 0) {
            return DIGITS[0];
        }
        String text = String.valueOf(num);
        StringBuilder result = new StringBuilder();
        // Notes skipped zeros until the next non-zero digit, so 1001 gives 一千零一 and 1100 gives
        // 一千一百, with trailing zeros dropped.
        boolean zero = false;
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            // The place of this digit: for "105", i = 0 gives place 2, which is 百.
            int unit = text.length() - 1 - i;
            if (digit == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                result.append(DIGITS[0]);
                zero = false;
            }
            // 十几读作“十几”而不是“一十几”
            if (!(digit == 1 && unit == 1 && i == 0)) {
                // 105 gives 一百, then a zero is noted, then 零五, which makes 一百零五. For 12, the
                // leading 1 is dropped, which gives 十二.
                result.append(DIGITS[digit]);
            }
            result.append(UNITS[unit]);
        }
        return result.toString();
    }
}
