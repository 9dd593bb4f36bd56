/*
 * Keeps the message list as a list of maps, filled through MsgLogic once right after injection and
 * again on each reload. A read-write lock lets readers copy the list while a clear or a refill
 * holds it alone.
 */
package com.zennotec.susong51.mobile.cache;

import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.logic.MsgLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 消息缓存
 */
@EBean(scope = Scope.Singleton)
public class MsgCache {
    private final String TAG = MsgCache.class.getSimpleName();
    @Bean
    MsgLogic msgLogic = null;

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock rLock = rwLock.readLock();
    private final Lock wLock = rwLock.writeLock();
    //消息列表
    private List<Map<String, Object>> msgList = new ArrayList<Map<String, Object>>();

    public List<Map<String, Object>> getMsgList() {
        rLock.lock();
        try {
            // Each call gets its own new list holding the same map objects, so a later clear or
            // reload does not empty it.
            return new ArrayList<Map<String, Object>>(msgList);
        } finally {
            rLock.unlock();
        }
    }

    @AfterInject
    void initLoad() {
        // Runs once msgLogic has been set, which load needs because it calls msgLogic.
        load();
    }

    public void reload() {
        // clear and load each take the write lock separately, so a reader that runs between them
        // sees an empty list.
        clear();
        load();
    }

    public void clear() {
        wLock.lock();
        try {
            msgList.clear();
        } finally {
            wLock.unlock();
        }
    }

    //加载消息列表
    private void load() {
        // msgLogic fills msgList in place under the write lock, and getMsgList hands out a copy of
        // it.
        wLock.lock();
        try {
            Log.d(TAG, "开始初始化消息列表……");
            msgLogic.initMsgList(msgList);
            Log.d(TAG, "初始化消息列表结束……");
        } finally {
            wLock.unlock();
        }
    }

}
