/*
 * Empties the three cached news tables and reports success as a boolean.
 */
package com.zennotec.susong51.mobile.utils;

import com.zennotec.susong51.mobile.datasource.DBHelper;

public class CacheUtils {

    /**
     * 清除缓存
     */
    public static boolean clearCache() {
        boolean flag = false;
        try {
            DBHelper.clearTable("t_sswy_news_info");
            DBHelper.clearTable("t_sswy_news_detail");
            DBHelper.clearTable("t_sswy_news_attach");
            // flag becomes true only if all three clears finish. An exception from any table skips
            // the remaining ones and returns false, and tables cleared before it stay cleared.
            flag = true;
        } catch (Exception e) {
            // do nothing
        }
        return flag;
    }

}
