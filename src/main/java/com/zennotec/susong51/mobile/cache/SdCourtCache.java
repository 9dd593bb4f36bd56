/*
 * Keeps an in-memory map from court id to SdCourt, loaded from every row of t_sd_court and guarded
 * by a read-write lock. Unlike the Sd cache, the rows are not filtered by user. The map is
 * read-only except through reload, which clears the map and reads the table again, so changes
 * written by SdCache.save appear here only after reload.
 */
package com.zennotec.susong51.mobile.cache;

import android.database.Cursor;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.pojo.SdCourt;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *
 * @ClassName: SdCourtCache
 * @Description: 法院信息缓存
 */
@EBean(scope = Scope.Singleton)
public class SdCourtCache {

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private final Lock rLock = rwLock.readLock();

    private final Lock wLock = rwLock.writeLock();

    // 法院信息
    private Map<String, SdCourt> courtMap = new HashMap<>();

    /**
     * Package-private; instances come from SdCourtCache_.getInstance_.
     */
    SdCourtCache() {}

    @AfterInject
    public void initLoad() {
        load();


    }

    /**
     * Returns null when the id is not in the table or the map was loaded before the court rows
     * existed.
     */
    public SdCourt getSdCourt(String cid) {
        rLock.lock();

        try {
            return courtMap.get(cid);
        } finally {
            rLock.unlock();
        }
    }

    public void reload() {
        clear();

        load();
    }

    private void clear() {
        wLock.lock();

        try {
            courtMap.clear();
        } finally {
            wLock.unlock();
        }
    }

    /**
     * The write lock is held across the query, so getSdCourt waits until the map is filled.
     */
    private void load() {
        wLock.lock();

        try {
            initCourtMap(courtMap);
        } finally {
            wLock.unlock();
        }
    }

    /**
     * Rows are put by c_id, so if two rows share an id the later row replaces the earlier one.
     */
    private void initCourtMap(Map<String, SdCourt> map) {
        if (map != null) {
            String sql = "select c_id, c_name, c_site from t_sd_court";

            Cursor cursor = DBHelper.query(sql, null);
            while (cursor.moveToNext()) {
                String cid = cursor.getString(0);

                SdCourt court = new SdCourt();

                court.setCid(cid);
                court.setName(cursor.getString(1));
                court.setSite(cursor.getString(2));

                map.put(cid, court);
            }
            cursor.close();
        }
    }

}
