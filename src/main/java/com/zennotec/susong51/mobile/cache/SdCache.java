/*
 * Keeps an in-memory snapshot of the current user's Sd rows from t_sd, and maps each Sd name to
 * its SdWrit rows from t_sd_writ; one read-write lock guards both collections. load fills the
 * snapshot either fully or filtered by keyword, and the getters read it under the read lock. The
 * save and delete methods write to the database directly inside DBHelper transactions and never
 * touch sdList or writMap, so a caller must call reload to see the changes. Every t_sd and
 * t_sd_writ query and write is scoped by c_uid set to loginCache.getUserId(); the court save
 * instead replaces the whole t_sd_court table and stores its version through configUtils.
 */
package com.zennotec.susong51.mobile.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.pojo.SdCourt;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @ClassName: SdCache
 * @Description: Sd与Writ的缓存
 */
@EBean(scope = Scope.Singleton)
public class SdCache {
    private final String TAG = SdCache.class.getSimpleName();

    /**
     * One lock guards both sdList and writMap, so a reader never sees a list without its matching
     * writ lists; getters share the read lock, while clear and load take the exclusive write lock.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private final Lock rLock = rwLock.readLock();

    private final Lock wLock = rwLock.writeLock();

    // 将所有的文书送达信息缓存下来
    private List<Sd> sdList = new ArrayList<>();

    // 文书送达名称对应的文书列表
    private Map<String, List<SdWrit>> writMap = new HashMap<>();

    /**
     * Table names used in the SQL built below; SdCourtCache reads t_sd_court under the same
     * literal name.
     */
    public static final String T_SD = "t_sd";

    public static final String T_SD_WRIT = "t_sd_writ";

    public static final String T_SD_COURT = "t_sd_court";

    /**
     * Supplies the user id that scopes every t_sd and t_sd_writ query, update, insert and delete,
     * and names the per-user storage directory.
     */
    @Bean
    LoginCache loginCache;

    /**
     * Used here only to persist the court list version after the court table is rewritten.
     */
    @Bean
    ConfigUtils configUtils;

    /**
     * Used to remove stored files recursively after Sd rows are deleted.
     */
    @Bean
    FileUtils fileUtils;

    /**
     * Package-private, so instances come from the generated subclass SdCache_ through
     * getInstance_.
     */
    SdCache() {}

    /**
     * Runs once the dependencies are assigned; passing null makes load take the unfiltered branch,
     * so the cache starts with all of the user's Sd rows.
     */
    @AfterInject
    public void initLoad() {
        load(null);
    }

    /**
     * Returns a copy under the read lock, so a caller can iterate it while a later clear or load
     * changes the cached list.
     */
    public List<Sd> getSdList() {
        rLock.lock();

        try {
            return new ArrayList<>(sdList);
        } finally {
            rLock.unlock();
        }
    }

    /**
     * Returns the list object stored in the map rather than a copy, or null when no Sd with that
     * name was loaded.
     */
    public List<SdWrit> getWritList(String sdName) {
        rLock.lock();

        try {
            return writMap.get(sdName);
        } finally {
            rLock.unlock();
        }
    }

    /**
     * A null keyword reloads every Sd of the user; a non-null keyword keeps only rows whose c_ah
     * or c_ay contains it, and writMap then holds entries only for those rows.
     */
    public void reload(String keyword) {
        clear();

        load(keyword);
    }

    /**
     * Empties only the in-memory collections; the database rows stay as they are.
     */
    public void clear() {
        wLock.lock();

        try {
            sdList.clear();
            writMap.clear();
        } finally {
            wLock.unlock();
        }
    }

    /**
     * Holds the write lock across all the database queries, so getters block until loading
     * finishes. Loading appends to the existing contents, which is why reload clears first;
     * loading twice without clearing would list each Sd twice.
     */
    private void load(String keyword) {
        wLock.lock();

        try {
            if (keyword == null) {
                initSdListAndWritMap(sdList, writMap);
            } else {
                initSdLikeListAndWritMap(sdList, writMap, keyword);

            }
        } finally {
            wLock.unlock();
        }
    }

    private void initSdListAndWritMap(List<Sd> sdList, Map<String, List<SdWrit>> writMap) {
        if (sdList != null && writMap != null) {
            sdList.addAll(querySdList());

            // Issues one writ query per Sd. If two rows share a name, the second put replaces the
            // first with the result of the same query.
            for (Sd sd : sdList) {
                writMap.put(sd.getName(), queryWritList(sd.getName()));
            }
        }
    }

    /**
     * Same as the full load, but the Sd rows come from the keyword query; each writ list is still
     * matched on the exact Sd name.
     */
    private void initSdLikeListAndWritMap(List<Sd> sdList, Map<String, List<SdWrit>> writMap, String keyword) {
        if (sdList != null && writMap != null) {
            sdList.addAll(queryLikeSdList(keyword));

            for (Sd sd : sdList) {
                writMap.put(sd.getName(), queryWritList(sd.getName()));
            }
        }
    }

    /**
     * Reads straight from the database without the cache lock: exact match on c_sd_name for the
     * current user, sorted by c_name. A null name returns an empty list without running a query.
     */
    public List<SdWrit> queryWritList(String sdName) {
        List<SdWrit> writList = new ArrayList<>();

        if (sdName != null) {
            String sql = "select c_sd_name,c_name,c_path from " + T_SD_WRIT
                    + " where c_sd_name = ? and c_uid=? order by c_name";

            Cursor cursor = DBHelper.query(sql, new String[] {sdName,loginCache.getUserId()});

            while (cursor.moveToNext()) {
                SdWrit writ = new SdWrit();

                writ.setSdName(cursor.getString(0));
                writ.setWritName(cursor.getString(1));
                writ.setPath(cursor.getString(2));

                writList.add(writ);
            }
            cursor.close();

        }

        return writList;
    }
    /**
     * Matches any c_sd_name that contains sdName, because the value is wrapped in % on both sides;
     * for example "abc" matches "xabcy". Characters % and _ inside sdName also act as LIKE
     * wildcards.
     */
    public List<SdWrit> queryLikeWritList(String sdName) {
        List<SdWrit> writList = new ArrayList<>();

        if (sdName != null) {
            String sql = "select c_sd_name,c_name,c_path from " + T_SD_WRIT
                    + " where c_sd_name like ? and c_uid=? order by c_name";

            Cursor cursor = DBHelper.query(sql, new String[] {"%"+sdName+"%",loginCache.getUserId()});

            while (cursor.moveToNext()) {
                SdWrit writ = new SdWrit();
                writ.setSdName(cursor.getString(0));
                writ.setWritName(cursor.getString(1));
                writ.setPath(cursor.getString(2));
                writList.add(writ);
            }
            cursor.close();
        }

        return writList;
    }
    /**
     * Returns all of the user's Sd rows with the highest c_qssj first. The select list order fixes
     * the cursor indexes 0 to 13 used below, so both must change together.
     */
    public List<Sd> querySdList() {
        List<Sd> sdList = new ArrayList<>();

        String sql = "select c_name,c_ah,c_ay,c_writs,c_sdrmc,c_sdrts,c_sdrfy,c_sdrbgdh,c_qssj,c_sdsj,c_icon,n_status,c_statusText,c_id from " + T_SD + " where c_uid=?  order by c_qssj desc";

        Cursor cursor = DBHelper.query(sql,new String[] {loginCache.getUserId()});
        boolean ifHasHelpCenter = false;
        Sd helpCenter = null;
        Log.e(TAG,"userId"+loginCache.getUserId());
        while (cursor.moveToNext()) {
            Sd sd = new Sd();
            sd.setName(cursor.getString(0));
            sd.setAh(cursor.getString(1));
            sd.setAy(cursor.getString(2));
            sd.setWrits(cursor.getString(3));
            sd.setSdrmc(cursor.getString(4));
            sd.setSdrts(cursor.getString(5));
            sd.setSdrfy(cursor.getString(6));
            sd.setSdrbgdh(cursor.getString(7));
            sd.setQssj(cursor.getString(8));
            sd.setSdsj(cursor.getString(9));
            sd.setIcon(cursor.getString(10));
            sd.setStatus(cursor.getInt(11));
            // A null c_statusText is replaced by a fixed default status text, so callers always
            // get a non-null status text.
            sd.setStatusText(cursor.getString(12) == null ? "已签收" : cursor.getString(12));
            sd.setId(cursor.getString(13));
            sdList.add(sd);
        }
        cursor.close();

        if(ifHasHelpCenter){
            sdList.add(helpCenter);
        }

        return sdList;
    }
    /**
     * The same pattern is bound twice, once for c_ah and once for c_ay; keyword "12" becomes
     * "%12%" and matches rows where either column contains 12.
     */
    public List<Sd> queryLikeSdList(String keyword) {
        List<Sd> sdList = new ArrayList<>();

        String sql = "select c_name,c_ah,c_ay,c_writs,c_sdrmc,c_sdrts,c_sdrfy,c_sdrbgdh,c_qssj,c_sdsj,c_icon,n_status,c_statusText,c_id from " + T_SD + " where c_uid=? AND (c_ah like ? OR c_ay like ?)  order by c_qssj desc";

        Cursor cursor = DBHelper.query(sql,new String[] {loginCache.getUserId(), "%"+keyword+"%", "%"+keyword+"%"});
        boolean ifHasHelpCenter = false;
        Sd helpCenter = null;
        Log.e(TAG,"userId"+loginCache.getUserId());
        while (cursor.moveToNext()) {
            Sd sd = new Sd();
            sd.setName(cursor.getString(0));
            sd.setAh(cursor.getString(1));
            sd.setAy(cursor.getString(2));
            sd.setWrits(cursor.getString(3));
            sd.setSdrmc(cursor.getString(4));
            sd.setSdrts(cursor.getString(5));
            sd.setSdrfy(cursor.getString(6));
            sd.setSdrbgdh(cursor.getString(7));
            sd.setQssj(cursor.getString(8));
            sd.setSdsj(cursor.getString(9));
            sd.setIcon(cursor.getString(10));
            sd.setStatus(cursor.getInt(11));
            sd.setStatusText(cursor.getString(12) == null ? "已签收" : cursor.getString(12));
            sd.setId(cursor.getString(13));
            sdList.add(sd);
        }
        cursor.close();

        if(ifHasHelpCenter){
            sdList.add(helpCenter);
        }

        return sdList;
    }

    /**
     * 保存文书送达到数据库
     *
     * @return boolean 保存成功与否
     */
    public boolean save(Sd sd, List<SdWrit> writList) {
        // Null input returns false before any transaction starts.
        boolean result = false;

        if (sd == null || writList == null) {
            return result;
        }

        DBHelper.beginTransaction();

        try {
            // Existence is checked by name and user, so an existing row is updated in place and a
            // new one is inserted.
            if (sdExists(sd.getName())) {

                // A false result from update or insert is turned into an exception. The catch then
                // skips setTransactionSuccessful, so the transaction ends without being marked
                // successful, including any Sd change already made.
                if(!DBHelper.update(T_SD, convertSd(sd), "c_name=? and c_uid=?", new String[] {sd.getName(),loginCache.getUserId()})){
                    throw new Exception("update sd error:" + sd.toString());
                }

            } else {
                if(!DBHelper.insert(T_SD, convertSd(sd))){
                    throw new Exception("insert sd error:" + sd.toString());
                }
            }

            // Writ rows are only inserted: rows already stored for this Sd name are not removed
            // first. A single failing insert abandons the whole save.
            for (SdWrit writ : writList) {
                if(!DBHelper.insert(T_SD_WRIT, convertSdWrit(writ))){
                    throw new Exception("insert writ error:" + writ.toString());
                }
            }

            DBHelper.setTransactionSuccessful();

            result = true;

        } catch (Exception e) {
            // Failures are only logged; the caller sees false.
            Log.e(TAG, "save SD and writ list error:", e);
        } finally {
            DBHelper.endTransaction();
        }

        return result;
    }

    /**
     * Inserts only the Sd row: there is no existence check and no writ rows.
     */
    public boolean save(Sd sd){
        boolean result = false;

        if (sd == null) {
            return result;
        }

        DBHelper.beginTransaction();

        try {
            if(!DBHelper.insert(T_SD, convertSd(sd))){
                throw new Exception("insert sd error:" + sd.toString());
            }
            DBHelper.setTransactionSuccessful();

            result = true;

        } catch (Exception e) {
            Log.e(TAG, "save SD and writ list error:", e);
        } finally {
            DBHelper.endTransaction();
        }

        return result;
    }

    /**
     * The user id comes from loginCache, not from sd. The keys must match the t_sd column names
     * used in the select statements.
     */
    private ContentValues convertSd(Sd sd) {

        ContentValues cv = new ContentValues();
        cv.put("c_uid", loginCache.getUserId());
        cv.put("c_id", sd.getId());
        cv.put("c_name", sd.getName());
        cv.put("c_ah", sd.getAh());
        cv.put("c_ay", sd.getAy());
        cv.put("c_writs", sd.getWrits());
        cv.put("c_sdrmc", sd.getSdrmc());
        cv.put("c_sdrts", sd.getSdrts());
        cv.put("c_sdrfy", sd.getSdrfy());
        cv.put("c_sdrbgdh", sd.getSdrbgdh());
        cv.put("c_qssj", sd.getQssj());
        cv.put("c_sdsj", sd.getSdsj());
        cv.put("c_icon", sd.getIcon());
        cv.put("n_status", sd.getStatus());
        cv.put("c_statusText",sd.getStatusText());
        return cv;
    }

    /**
     * Also stamps c_uid from loginCache, which queryWritList and deleteSdByName filter on.
     */
    private ContentValues convertSdWrit(SdWrit sdWrit) {
        ContentValues cv = new ContentValues();
        cv.put("c_sd_name", sdWrit.getSdName());
        cv.put("c_name", sdWrit.getWritName());
        cv.put("c_path", sdWrit.getPath());
        cv.put("c_uid", loginCache.getUserId());
        return cv;
    }

    /**
     * 保存法院信息
     *
     * @param courtList 法院列表
     * @param version 法院信息版本号
     * @return boolean 保存成功与否
     */
    public boolean save(List<SdCourt> courtList, String version) {
        // A null or empty list returns false and leaves the existing court rows and the stored
        // version untouched.
        boolean result = false;

        if (courtList == null || courtList.size() == 0) {
            return result;
        }

        DBHelper.beginTransaction();

        try {

            // 清空法院信息表
            DBHelper.clearTable(T_SD_COURT);

            // 保存法院信息数据
            for (SdCourt court : courtList) {
                // If any insert fails, the exception skips setTransactionSuccessful, so the table
                // clear and earlier inserts are not committed, and the version is not saved.
                if(!DBHelper.insert(T_SD_COURT, convertSdCourt(court))){
                    throw new Exception("插入法院信息失败：法院ID=" + court.getCid());
                }
            }

            // 缓存版本号
            configUtils.saveProp("court.version", version);

            // Reached only after every insert and the version save have succeeded.
            DBHelper.setTransactionSuccessful();

            result = true;

        } catch (Exception e) {
            Log.e(TAG, "保存法院列表失败：", e);
        } finally {
            DBHelper.endTransaction();
        }

        return result;
    }

    /**
     * Writes the three columns that SdCourtCache.initCourtMap reads back, with c_id as its map
     * key.
     */
    private ContentValues convertSdCourt(SdCourt court) {

        ContentValues cv = new ContentValues();
        cv.put("c_id", court.getCid());
        cv.put("c_name", court.getName());
        cv.put("c_site", court.getSite());
        return cv;
    }

    /**
     * 数据库中的文书送达是否存在
     *
     * @param sdName 文书送达名称
     * @return boolean 是否存在
     */
    public boolean sdExists(String sdName) {
        // Starts true and turns false only when the cursor has no first row.
        boolean result = true;

        Cursor cursor = DBHelper.query("Select c_name From " + T_SD + " Where c_name = ? and c_uid = ?", new String[] {
                sdName,loginCache.getUserId()});

        try {
            if (!cursor.moveToNext()) {
                result = false;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * 删除所有文书送达
     *
     * @return boolean 删除成功与否
     */
    public boolean deleteAllSd() {
        // Both tables are cleared in one transaction, and it is marked successful only if both
        // clears report success. The in-memory cache is not cleared here.
        boolean result = false;

        DBHelper.beginTransaction();

        boolean sdDeleted = DBHelper.clearTable(T_SD);

        boolean writDeleted = DBHelper.clearTable(T_SD_WRIT);

        if (sdDeleted && writDeleted) {
            DBHelper.setTransactionSuccessful();
            result = true;
            // 删除当前用户的文件存储目录
            File saveDir = new File(Environment.getExternalStorageDirectory(), "splcgk/" + loginCache.getUserId());
            // Runs only after both clears succeed and removes this user's directory under external
            // storage, before endTransaction is called.
            fileUtils.recursionDeleteFile(saveDir);
        }

        DBHelper.endTransaction();

        return result;
    }

    /**
     * 根据文书送达名称删除数据库中的文书送达
     *
     * @param sdName 文书送达名称
     * @return boolean 删除成功与否
     */
    public boolean deleteSdByName(String sdName) {
        // Removes the Sd row and its writ rows for the current user, then the folder of its stored
        // files.
        boolean result = false;

        String sdWhere = "c_name = ? and c_uid=?";

        String writWhere = "c_sd_name = ? and c_uid=?";

        String[] args = {
                sdName,loginCache.getUserId() };

        // Read before the delete, because the file paths can no longer be queried once the rows
        // are gone.
        List<SdWrit> writList = queryWritList(sdName);

        DBHelper.beginTransaction();

        if (DBHelper.delete(T_SD, sdWhere, args)) {

            // The writ delete result is ignored: success depends only on the t_sd delete, so writ
            // rows that fail to delete do not stop the commit.
            DBHelper.delete(T_SD_WRIT, writWhere, args);

            DBHelper.setTransactionSuccessful();

            result = true;

            // Only the first writ's parent directory is removed; a path like dir/a.pdf deletes
            // dir, including any other files in it.
            if (writList != null && writList.size() > 0) {
                SdWrit writ = writList.get(0);
                File writFile = new File(writ.getPath());

                fileUtils.recursionDeleteFile(writFile.getParentFile());
            }
        }

        DBHelper.endTransaction();

        return result;
    }
}
