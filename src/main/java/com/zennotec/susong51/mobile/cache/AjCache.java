/*
 * Holds one shared AjVO reference that any thread can read or replace. Reads take the shared read
 * lock and writes take the exclusive write lock, so many readers run together while a writer waits
 * for them.
 */
package com.zennotec.susong51.mobile.cache;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.pojo.AjVO;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 当前案件缓存类，利用EBean来实现scope=SINGLETON的功能
 */
@EBean(scope = Scope.Singleton)
public class AjCache {
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock rLock = rwLock.readLock();
    private final Lock wLock = rwLock.writeLock();
    /**
     * Starts as null and stays null until setCurrentAjVO is called, so callers of the getter must
     * handle null.
     */
    private AjVO currentAjVO = null;

    public AjVO getCurrentAjVO() {
        rLock.lock();
        try {
            return currentAjVO;
        } finally {
            rLock.unlock();
        }
    }

    public void setCurrentAjVO(AjVO currentAjVO) {
        wLock.lock();
        try {
            this.currentAjVO = currentAjVO;
        } finally {
            wLock.unlock();
        }
    }
}
