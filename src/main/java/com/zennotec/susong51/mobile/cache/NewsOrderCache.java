/*
 * Keeps the news ids for one channel and one top flag in display order, so callers can ask for the
 * count and for the id at each position. load replaces the whole list under the write lock, and
 * the getters read under the read lock.
 */
package com.zennotec.susong51.mobile.cache;

import android.database.Cursor;

import com.googlecode.androidannotations.annotations.EBean;
import com.zennotec.susong51.mobile.datasource.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 新闻排序缓存类
 */
@EBean
public class NewsOrderCache {
    /**
     * 新闻列表的读写锁
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock rLock = rwLock.readLock();
    private final Lock wLock = rwLock.writeLock();
    /**
     * 新闻ID列表 需要与新闻显示的顺序相同 需要同步
     */
    private final List<Long> newsList = new ArrayList<Long>();


    public void load(String channelId, boolean isTop) {
       wLock.lock();
       try {
           newsList.clear();
           Cursor cursor = null;
           String sTop = "0";
           // The boolean becomes the text "1" or "0" matched against n_top; for example, isTop
           // false selects rows with n_top = 0.
           if (isTop) {
               sTop = "1";
           }
           // Ids come back largest first, so position 0 holds the highest n_id.
           cursor = DBHelper.query("Select n_id From t_sswy_news_info Where c_channel_id = ? And n_top = ? Order By n_id DESC", new String[]{channelId, sTop});
           try {
               while (cursor.moveToNext()) {
                   newsList.add(cursor.getLong(0));
               }
           } finally {
               if (cursor != null) {
                   cursor.close();
               }
           }
       } finally {
          wLock.unlock();
       }
    }

    public int getNewsCount(){
        rLock.lock();
        try{
            return newsList.size();
        }finally {
            rLock.unlock();
        }
    }


    public Long getNewsId(int position){
        rLock.lock();
        try{
            // Out-of-range positions return null instead of throwing; with three ids, position 3
            // or -1 returns null.
            if(position < 0 || position >= newsList.size()){
                return null;
            }
            return newsList.get(position);
        }finally {
           rLock.unlock();
        }
    }
}
