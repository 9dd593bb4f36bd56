/*
 * Caches court records from the local t_sswy_fy_info table in three forms: a sorted list of all
 * courts, a map from id to court, and a map of the courts marked as subscribed. load rebuilds all
 * three, and the subscribe methods update the n_subscribe column and the subscribed map together.
 * One read-write lock guards the collections: readers share it, while load and subscription
 * changes hold it alone. The selected id falls back to all subscribed ids when it is unset.
 */
package com.zennotec.susong51.mobile.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.pojo.FyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 法院缓存类，利用EBean来实现scope=SINGLETON的功能
 */
@EBean(scope = Scope.Singleton)
public class FyCache {
    /**
     * 所有法院列表
     */
    private List<FyInfo> fyList = new ArrayList<FyInfo>();
    /**
     * 法院Id与法院对象的对应map
     */
    private Map<String, FyInfo> fyMap = new HashMap<String, FyInfo>();
    /**
     * 订阅法院列表
     */
    private Map<String, FyInfo> subscribeFyMap = new HashMap<String, FyInfo>();

    /**
     * 法院列表的读写锁
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
    private final ReentrantReadWriteLock.ReadLock rLock = lock.readLock();

    /**
     * 当前选中法院的ID 可以是单个法院的Id，也可是多个法院ID拼接成的逗号分隔的字符串
     */
    private String selectFyId;

    /**
     * 初始化法院
     */
    public void load() {
        wLock.lock();
        try {
            fyList.clear();
            fyMap.clear();
            subscribeFyMap.clear();
            Cursor cursor = null;
            try {
                // The column order fixes the indexes read below: 0 is c_id, 1 is c_name, 2 is
                // c_jc, 3 is n_subscribe and 4 is c_fjm.
                cursor = DBHelper.query("t_sswy_fy_info", new String[] {"c_id", "c_name", "c_jc",
                    "n_subscribe", "c_fjm"}, null, null);
                String id;
                String name;
                String jc;
                short isSubscribe;
                String fjm;
                FyInfo fyInfo;
                while (cursor.moveToNext()) {
                    id = cursor.getString(0);
                    name = cursor.getString(1);
                    jc = cursor.getString(2);
                    isSubscribe = cursor.getShort(3);
                    fjm = cursor.getString(4);

                    fyInfo = new FyInfo();
                    fyInfo.setId(id);
                    fyInfo.setName(name);
                    fyInfo.setJc(jc);
                    fyInfo.setFjm(fjm);

                    fyList.add(fyInfo);
                    // If two rows share an id, fyMap keeps the later row while fyList keeps both
                    // rows.
                    fyMap.put(fyInfo.getId(), fyInfo);

                    // Any nonzero n_subscribe counts as subscribed; the flag itself is not stored
                    // on FyInfo.
                    if (isSubscribe != 0) {
                        subscribeFyMap.put(fyInfo.getId(), fyInfo);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The list is sorted once per load in the order FyInfo's compareTo defines, and
            // getFyList copies it in that order.
            Collections.sort(fyList);
        } finally {
            wLock.unlock();
        }


    }


    /**
     * 获取所有法院列表
     */
    public List<FyInfo> getFyList() {
        // Callers get a copy of the cached list, so a later load, which clears and refills the
        // cached list, leaves it as it was.
        rLock.lock();
        try {
            return new ArrayList<FyInfo>(fyList);
        } finally {
            rLock.unlock();
        }
    }

    public Map<String, FyInfo> getFyMap() {
        rLock.lock();
        try {
            // Hands back the cache's own map object, not a copy, so its contents are cleared and
            // refilled when load runs later.
            return fyMap;
        } finally {
            rLock.unlock();
        }
    }

    /**
     * 获取法院名称
     */
    public String getFyName(String id) {
        rLock.lock();
        try {
            FyInfo fyInfo = fyMap.get(id);
            if (fyInfo == null) {
                // An unknown or null id gives an empty string rather than null, so callers can
                // display the result directly.
                return "";
            } else {
                return fyInfo.getName();
            }
        } finally {
            rLock.unlock();
        }

    }

    /**
     * 获取订阅的法院
     */
    public Map<String, FyInfo> getSubscribeFyMap() {
        rLock.lock();
        try {
            return subscribeFyMap;
        } finally {
            rLock.unlock();
        }
    }

    /**
     * 添加订阅的法院
     *
     * @param id 菜单选中的法院id
     */
    public void addSubscribeFy(String id) {
        wLock.lock();
        try {
            FyInfo fyInfo = fyMap.get(id);
            // Ids that are not in fyMap are ignored entirely, and neither the table nor the
            // subscribed map changes.
            if (fyInfo != null) {
                // 该订阅法院入库
                ContentValues values = new ContentValues();
                values.put("n_subscribe", 1);
                // The row is updated before the map, so if the update throws, the subscribed map
                // stays unchanged.
                DBHelper.update("t_sswy_fy_info", values, "c_id = ?", new String[] {id});

                subscribeFyMap.put(id, fyInfo);
            }
        } finally {
            wLock.unlock();
        }
    }

    /**
     * 删除订阅的法院
     */
    public void deleteSubscribeFy(String id) {
        wLock.lock();
        try {
            // 更新该法院在库中的订阅状态
            ContentValues values = new ContentValues();
            values.put("n_subscribe", 0);
            // Unlike addSubscribeFy, this writes the table even for an id that is not cached;
            // removing an absent key from the map does nothing.
            DBHelper.update("t_sswy_fy_info", values, "c_id = ?", new String[] {id});

            subscribeFyMap.remove(id);
        } finally {
            wLock.unlock();
        }
    }

    /**
     * 获取所有订阅法院
     */
    public Collection<FyInfo> getAllSubscribeFy() {
        rLock.lock();
        try {
            List<FyInfo> fyList = new ArrayList<FyInfo>();
            fyList.addAll(subscribeFyMap.values());
            // The values are copied and then sorted, so callers get the same order as getFyList
            // instead of HashMap order.
            Collections.sort(fyList);
            return fyList;
        } finally {
            rLock.unlock();
        }
    }

    /**
     * 获取所有订阅法院ID，以逗号分隔
     */
    public String getAllSubscribeFyId() {
        rLock.lock();
        try {
            StringBuilder sbIds = new StringBuilder();
            for (String id : subscribeFyMap.keySet()) {
                // The order follows HashMap iteration, not sort order. For example, ids a and b
                // build "a,b," and the last comma is then dropped to give "a,b"; no subscriptions
                // give "".
                sbIds.append(id).append(",");
            }
            if (sbIds.length() > 0) {
                sbIds.deleteCharAt(sbIds.length() - 1);
            }
            return sbIds.toString();
        } finally {
            rLock.unlock();
        }

    }

    /**
     * 设置当前选中法院的Id 可以是单个法院的Id，也可是多个法院ID拼接成的逗号分隔的字符串
     */
    public void setSelectFyId(String fyId) {
        selectFyId = fyId;
    }

    public String getSelectFyId() {
        return selectFyId == null ? getAllSubscribeFyId() : selectFyId;
    }

}
