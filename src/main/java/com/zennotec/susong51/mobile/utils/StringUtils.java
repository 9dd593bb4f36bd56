/*
 * Null-tolerant emptiness and blankness checks, plus a joiner that leaves exactly one slash
 * between two URL parts.
 */
package com.zennotec.susong51.mobile.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null或长度为0时为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、长度为0或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a string of full-width spaces counts as
        // not blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 用一个"/"连接两段地址，例如("a/", "/b")、("a", "b")都得到"a/b"。任一段为null时返回另一段
     */
    public static String concatUrl(String part1, String part2) {
        if (part1 == null) {
            return part2;
        }
        if (part2 == null) {
            return part1;
        }
        // An empty part1 does not end with a slash, so ("", "b") gives "/b".
        boolean part1Endwith = part1.endsWith("/");
        boolean part2Beginwith = part2.startsWith("/");
        // Only one leading slash of part2 is dropped: ("a/", "//b") gives "a//b".
        if (part1Endwith && part2Beginwith) {
            return part1 + part2.substring(1);
        } else if (part1Endwith || part2Beginwith) {
            return part1 + part2;
        } else {
            return part1 + '/' + part2;
        }
    }
}
