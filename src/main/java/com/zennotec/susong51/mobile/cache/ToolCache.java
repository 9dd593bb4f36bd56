/*
 * Keeps a map of Tool objects, looked up by the string passed to getTool. ToolLogic.initToolMap
 * fills the map, receiving the live map under the write lock. clear and getTool use the lock, and
 * reload empties the map before refilling it. getAllTools returns the map itself rather than a
 * copy, so a caller that changes it changes the cache.
 */
package com.zennotec.susong51.mobile.cache;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.logic.ToolLogic;
import com.zennotec.susong51.mobile.pojo.Tool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @ClassName: ToolCache
 * @Description: 常用工具缓存
 */
@EBean(scope = Scope.Singleton)
public class ToolCache {

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private final Lock rLock = rwLock.readLock();

    private final Lock wLock = rwLock.writeLock();

    // 所有常用工具
    private Map<String, Tool> allTools = new HashMap<>();

    @Bean
    ToolLogic toolLogic = null;

    @AfterInject
    public void initLoad() {
        load();
    }

    public Map<String, Tool> getAllTools() {
        return allTools;
    }

    public int size() {
        return allTools.size();
    }

    /**
     * Adds to whatever the map already holds; reload clears first so entries are rebuilt from
     * scratch.
     */
    private void load() {
        wLock.lock();

        try {
            toolLogic.initToolMap(allTools);
        } finally {
            wLock.unlock();
        }
    }

    public void clear() {
        wLock.lock();

        try {
            allTools.clear();
        } finally {
            wLock.unlock();
        }
    }

    public void reload() {
        clear();

        load();
    }

    public Tool getTool(String toolId) {
        rLock.lock();

        try {
            return allTools.get(toolId);
        } finally {
            rLock.unlock();
        }
    }

}
