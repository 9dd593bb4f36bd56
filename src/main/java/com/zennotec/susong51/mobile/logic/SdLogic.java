/*
 * Manages Sd entries and their writ files. It fetches lists and writ archives from the server,
 * unpacks archives onto external storage under a per-user folder, records them in sdCache, and
 * reports signing back to the server. downLoadWritZip drives the main path:
 * downloadWritZipFromRemote returns JSON whose data string is decoded by encryptionUtils,
 * saveWritZip unzips it, marks the Sd signed and saves it with one SdWrit per extracted file, and
 * notifyServerSuccess sends the reach time. List queries flatten each JSON entry into a string
 * map. Search history is kept as a comma-separated string in configUtils.
 */
package com.zennotec.susong51.mobile.logic;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.cache.SdCourtCache;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.DownloadUtils;
import com.zennotec.susong51.mobile.utils.EncryptionUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.zennotec.susong51.mobile.utils.ZipUtils;
import com.zennotec.susong51.mobile.xml.entity.SdSuccessResponse;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;
import com.zennotec.susong51.mobile.xml.handler.XMLCourtListHandler;
import com.zennotec.susong51.mobile.xml.handler.XMLSdSuccessHandler;
import com.zennotec.susong51.mobile.xml.handler.XMLWritZipHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class SdLogic {

    private final String TAG = SdLogic.class.getSimpleName();
    private static final String SD_STATUS_TEXT_UNSIGNED = "未签收";
    private static final String SD_STATUS_TEXT_SIGNED = "已签收";
    private static final String SD_STATUS_TEXT_FAILED = "已失败";
    /**
     * Status codes paired with the texts above; downLoadWritZip maps a received code to its text,
     * and any other code leaves the text unset.
     */
    private static final int SD_STATUS_UNSIGNED = 3;
    private static final int SD_STATUS_SIGNED = 4;
    private static final int SD_STATUS_FAILED = 5;
    public static final String DOWNLOAD_SD_LIST_PATH = "/downWritList.do";
    /**
     * Paths are relative to getDZSDAddress(); this one already carries a query string, so callers
     * append further parameters with '&'.
     */
    public static final String DOWNLOAD_UNSIGNED_SD_LIST_PATH = "/downWritList.do?m=true";
    public static final String DOWNLOAD_ADDRESS_PATH = "/downAddressList.do";
    public static final String DOWNLOAD_WRIT_PATH = "/downWritZip.do";
    public static final String DOWNLOAD_WRIT_BY_SD_ID_PATH = "/downAWritZipFormSId.do";
    @Bean
    XMLCourtListHandler xMLCourtListHandler;
    @Bean
    DownloadUtils downloadUtils;
    @Bean
    XMLWritZipHandler xMLWritZipHandler;
    @Bean
    XMLSdSuccessHandler xMLSdSuccessHandler;
    @Bean
    SdCache sdCache;
    @Bean
    LoginCache loginCache;
    @Bean
    SdCourtCache sdCourtCache;
    @Bean
    WritIconUtils writIconUtils;
    @RootContext
    Context context;
    @Bean
    ZipUtils zipUtils;
    @Bean
    EncryptionUtils encryptionUtils;
    @Bean
    NetUtils netUtils;
    @Bean
    ConfigUtils configUtils;

    public boolean deleteAllSd() {
        return sdCache.deleteAllSd();
    }

    public boolean deleteSdByName(String name) {
        return sdCache.deleteSdByName(name);
    }

    /**
     * Puts value first and keeps up to four earlier distinct entries, so the history holds at most
     * five words, newest first; a null or blank value returns false without saving. A value
     * containing a comma is stored as is and is later read back as two entries.
     */
    public boolean addSearchHistory(String value) {
        boolean result = false;
        if (value == null || value.trim().length() == 0) {
            return result;
        }

        value = value.trim();
        String oriValue = configUtils.getString("search.word.history");
        if (oriValue == null || oriValue.trim().length() == 0) {
            result = configUtils.saveProp("search.word.history", value);
        } else {
            StringBuffer sbuff = new StringBuffer(value);
            String[] vals = oriValue.split(",");
            // count starts at 1 for the new value. For example, history "b,a,c,d,e" with value "a"
            // becomes "a,b,c,d,e", and with value "f" it becomes "f,b,a,c,d" because count reaches
            // 5 after d.
            for (int i = 0, count = 1; i < vals.length && count < 5; i++) {
                if (!value.equals(vals[i])) {
                    sbuff.append(",").append(vals[i]);
                    count++;
                }
            }
            result = configUtils.saveProp("search.word.history", sbuff.toString());
        }
        return result;
    }

    /**
     * Writes the stream to splcgk, or splcgk/dzsdDir, under external storage, truncating any
     * existing file of that name. It returns false on any failure, which is logged. The input
     * stream is closed in every case, so the caller cannot reuse it.
     */
    public boolean saveFile(String fileName, InputStream is, String dzsdDir) {
        File saveDir = null;
        if (StringUtils.isNotBlank(dzsdDir)) {
            saveDir = new File(Environment.getExternalStorageDirectory(), "splcgk" + "/" + dzsdDir);
        } else {
            saveDir = new File(Environment.getExternalStorageDirectory(), "splcgk");
        }
        File file = new File(saveDir, fileName);
        boolean success = false;
        OutputStream os = null;
        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            file.createNewFile();
            os = new FileOutputStream(file);
            IoUtils.copyStream(is, os);
            os.close();
            is.close();
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "保存文件出错！", e);
        } finally {
            IoUtils.closeSilently(os);
            IoUtils.closeSilently(is);
        }

        return success;
    }

    /**
     * Unpacks the archive already held in wzr into splcgk/<userId>/<sdName>, marks the Sd signed
     * and stores it together with its writ list; sdCache is reloaded only after a successful save.
     */
    public boolean saveWritZip(WritZipResponse wzr) {
        boolean result = false;
        if (wzr == null) {
            Log.e(TAG, "the WritZipResponse is null");
            return result;
        }
        String sdName = wzr.getSd().getName();
        if (sdName == null || sdName.trim().length() == 0) {
            Log.e(TAG, "the sdName of WritZipResponse is null or empty!");
            return result;
        }
        File saveDir = new File(Environment.getExternalStorageDirectory(), "splcgk");
        File userDir = new File(saveDir + "/" + loginCache.getUserId());
        File writDir = new File(userDir, sdName);
        try {
            // Rejects names that resolve outside the user folder, such as one containing "..",
            // before anything is written; the thrown exception is caught below and the method
            // returns false.
            if (!isInsideDir(userDir, writDir)) {
                throw new Exception("invalid sdName: " + sdName);
            }
            List<String> pathList = zipUtils.unzipFile(writDir, wzr.getZipData());
            // An archive that yields no files counts as a failure, so nothing is saved to sdCache.
            if (pathList == null || pathList.size() == 0) {
                throw new Exception("writ list is null or empty.");
            }
            Sd sd = wzr.getSd();
            // The Sd is marked signed before saving, so the passed object keeps the signed status
            // even if the save then fails.
            sd.setStatus(SD_STATUS_SIGNED);//签收状态 已签收
            sd.setStatusText(SD_STATUS_TEXT_SIGNED);
            result = sdCache.save(wzr.getSd(), convertSdWrit(pathList, sdName));
            if (result) {
                sdCache.reload(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "save writ zip error:", e);
        }

        return result;
    }

    /**
     * Same steps as the WritZipResponse overload, except that the archive arrives as a string that
     * encryptionUtils turns into bytes first; a save that returns false is logged separately from
     * an exception.
     */
    public boolean saveWritZip(Sd sd, String zipData) {
        boolean result = false;
        if (sd == null) {
            Log.e(TAG, "the sd is null");
            return result;
        }
        String sdName = sd.getName();
        if (sdName == null || sdName.trim().length() == 0) {
            Log.e(TAG, "the sdName of WritZipResponse is null or empty!");
            return result;
        }
        //保存文书数据压缩包
        File saveDir = new File(Environment.getExternalStorageDirectory(), "splcgk");
        // userDir is built by string concatenation and writDir by the File(parent, child) form;
        // isInsideDir compares canonical paths, so the check does not depend on which form was
        // used.
        File userDir = new File(saveDir + "/" + loginCache.getUserId());
        File writDir = new File(userDir, sdName);
        try {
            if (!isInsideDir(userDir, writDir)) {
                throw new Exception("invalid sdName: " + sdName);
            }
            List<String> pathList = zipUtils.unzipFile(writDir, encryptionUtils.decryptBase64ToBytes(zipData));
            if (pathList == null || pathList.size() == 0) {
                throw new Exception("writ list is null or empty.");
            }
            sd.setStatus(SD_STATUS_SIGNED);//签收状态 已签收
            sd.setStatusText(SD_STATUS_TEXT_SIGNED);
            result = sdCache.save(sd, convertSdWrit(pathList, sdName));
            if (result) {
                sdCache.reload(null);
            } else {
                Log.e(TAG, "save writ zip error");
            }
        } catch (Exception e) {
            Log.e(TAG, "save writ zip error:", e);
        }
        return result;
    }

    /**
     * Saves the Sd with no writ files; an exception from sdCache is logged and gives false.
     */
    public boolean saveSd(Sd sd) {
        boolean result = false;
        if (sd == null) {
            Log.e(TAG, "the sd is null");
            return result;
        }
        try {
            //保存送达信息
            result = sdCache.save(sd);
        } catch (Exception e) {
            Log.e(TAG, "save writ zip error:", e);
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. It requires a separator after
     * the base, so with base /a/12 the target /a/123/x gives "/a/123/x".startsWith("/a/12/"),
     * which is false. The base folder itself also fails, because the target must lie strictly
     * below it.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Each writ name is the file name after the last separator with its last extension removed, so
     * ".../notice.v2.pdf" gives "notice.v2"; a name with no dot is kept whole.
     */
    private List<SdWrit> convertSdWrit(List<String> pathList, String sdName) {
        List<SdWrit> sdWritList = new ArrayList<SdWrit>();
        for (String path : pathList) {
            String writName = path.substring(path.lastIndexOf(File.separator) + 1);
            int index = writName.lastIndexOf(".");
            if (index != -1) {
                writName = writName.substring(0, index);
            }
            SdWrit sdWrit = new SdWrit();
            sdWrit.setSdName(sdName);
            sdWrit.setWritName(writName);
            sdWrit.setPath(path);
            sdWritList.add(sdWrit);
        }

        return sdWritList;
    }

    /**
     * Only queryValue is URI-encoded, and a null query is sent as an empty value, e.g.
     * "?page=1&rows=20&status=3&queryValue=".
     */
    public JSONObject downSdListFromRemot(int pageIndex, int pageSize, int status, String queryValue) throws SSWYNetworkException, JSONException {
        String url = downloadUtils.concatUrl(downloadUtils
                .getDZSDAddress(), DOWNLOAD_SD_LIST_PATH + "?page=" + pageIndex + "&rows=" + pageSize + "&status=" + status + "&queryValue=" + (queryValue == null ? "" : Uri.encode(queryValue)));
        String json = netUtils.get(url);
        return new JSONObject(json);
    }

    /**
     * 获取更多未签收的送达列表
     */
    public JSONObject downMoreUnsignedSdListFromRemot(String sdId, long sendTime) throws SSWYNetworkException, JSONException {
        // sdId and sendTime are appended with '&' to the existing query string and are not
        // encoded.
        String url = downloadUtils.concatUrl(downloadUtils
                .getDZSDAddress(), DOWNLOAD_UNSIGNED_SD_LIST_PATH + "&sdId=" + sdId + "&sendTime=" + sendTime);
        String json = netUtils.get(url);
        return new JSONObject(json);
    }

    /**
     * Builds one string map per entry of the sdList array. Every field except id goes through
     * isNull, which is also true for a missing key, so only a missing id throws and aborts the
     * whole call.
     */
    public List<Map<String, String>> findSdList(int pageIndex, int pageSize, int status, String queryValue) throws Exception {
        JSONObject result = downSdListFromRemot(pageIndex, pageSize, status, queryValue);

        List<Map<String, String>> copyList = new ArrayList<Map<String, String>>();
        JSONArray arr = result.getJSONArray("sdList");
        int len = arr.length();
        if (len == 0) {
            return copyList;
        }
        JSONObject tempObj;
        String sdsj;
        Map<String, String> map;
        // parse reads only the leading yyyy-MM-dd part and ignores the rest of the text, so any
        // time portion is dropped. An unparsable value leaves sdsj null and only prints the stack
        // trace.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < len; i++) {
            tempObj = arr.getJSONObject(i);
            map = new HashMap<String, String>();
            map.put("id", tempObj.getString("id"));
            map.put("name", tempObj.isNull("name") ? null : tempObj.getString("name"));
            map.put("ah", tempObj.isNull("ah") ? null : tempObj.getString("ah"));
            map.put("ay", tempObj.isNull("ay") ? null : tempObj.getString("ay"));
            map.put("reachTime", tempObj.isNull("reachTime") ? null : tempObj.getString("reachTime"));
            map.put("sdrbgdh", tempObj.isNull("sdrbgdh") ? null : tempObj.getString("sdrbgdh"));
            map.put("sdrfy", tempObj.isNull("sdrfy") ? null : tempObj.getString("sdrfy"));
            map.put("sdrmc", tempObj.isNull("sdrmc") ? null : tempObj.getString("sdrmc"));
            map.put("sdrts", tempObj.isNull("sdrts") ? null : tempObj.getString("sdrts"));
            map.put("sendTime", tempObj.isNull("sendTime") ? null : tempObj.getString("sendTime"));
            map.put("writName", tempObj.isNull("writName") ? null : tempObj.getString("writName"));
            // ssdrmc comes from the logged-in user name, not from the reply, and writs repeats
            // writName.
            map.put("ssdrmc", loginCache.getUsername());
            map.put("writs", tempObj.isNull("writName") ? null : tempObj.getString("writName"));

            sdsj = tempObj.isNull("sendTime") ? null : tempObj.getString("sendTime");
            String fsdsj = null;
            try {
                fsdsj = sdsj == null ? null : sdf.format(sdf.parse(sdsj));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            map.put("sdsj", fsdsj);
            // Status and its text come from the request argument, not from each entry, because the
            // list was queried by that status; any code other than signed or failed is shown as
            // unsigned.
            map.put("status", status + "");
            map.put("statusText", status == SD_STATUS_SIGNED ? SD_STATUS_TEXT_SIGNED : status == SD_STATUS_FAILED ? SD_STATUS_TEXT_FAILED : SD_STATUS_TEXT_UNSIGNED);
            copyList.add(map);
        }
        return copyList;
    }

    /**
     * The response starts as success with error code 6. A false success flag or a failed save sets
     * error and code 7, and any exception sets error, the exception message and code 5.
     */
    public WritZipResponse downLoadWritZip(String sdId) {
        WritZipResponse res = new WritZipResponse();
        res.setResult("success");
        res.setErrorCode(6);
        try {
            JSONObject result = downloadWritZipFromRemote(sdId);
            if (!result.getBoolean("success")) {
                res.setResult("error");
                res.setErrorCode(7);
            } else {
                JSONObject obj = result.getJSONObject("sdInfo");
                String id = obj.getString("id");
                String zipData = obj.getString("data");
                Sd sd = new Sd();
                sd.setId(id);
                sd.setName(obj.getString("name"));
                sd.setIcon(obj.isNull("icon") ? null : obj.getString("icon"));
                sd.setAh(obj.isNull("ah") ? null : obj.getString("ah"));
                sd.setAy(obj.isNull("ay") ? null : obj.getString("ay"));
                sd.setQssj(obj.isNull("reachTime") ? null : obj.getString("reachTime"));
                sd.setSdrbgdh(obj.isNull("sdrbgdh") ? null : obj.getString("sdrbgdh"));
                sd.setSdrfy(obj.isNull("sdrfy") ? null : obj.getString("sdrfy"));
                sd.setSdrmc(obj.isNull("sdrmc") ? null : obj.getString("sdrmc"));
                sd.setSdrts(obj.isNull("sdrts") ? null : obj.getString("sdrts"));
                sd.setSdsj(obj.isNull("sendTime") ? null : obj.getString("sendTime"));
                sd.setWrits(!obj.isNull("writName") ? obj.getString("writName") : null);
                sd.setSsdrname(loginCache.getUsername());

                // A missing status is stored as 0, and codes outside 3 to 5 leave the status text
                // unset.
                int status = obj.isNull("status") ? 0 : obj.getInt("status");
                sd.setStatus(status);
                switch (status) {
                    case SD_STATUS_UNSIGNED:
                        sd.setStatusText(SD_STATUS_TEXT_UNSIGNED);
                        break;
                    case SD_STATUS_SIGNED:
                        sd.setStatusText(SD_STATUS_TEXT_SIGNED);

                        break;
                    case SD_STATUS_FAILED:
                        sd.setStatusText(SD_STATUS_TEXT_FAILED);
                        break;
                }

                res.setSd(sd);

                // The Sd stays in the response even when saving fails.
                if (!saveWritZip(sd, zipData)) {
                    res.setResult("error");
                    res.setErrorCode(7);
                }

                //向服务器返回签收成功状态
                if (sd.getQssj() != null && "success".equals(res.getResult())) {
                    Timestamp ts = Timestamp.valueOf(sd.getQssj());
                    notifyServerSuccess(String.valueOf(ts.getTime()), sd.getId());
                }
            }
        } catch (Exception e) {
            res.setResult("error");
            res.setMessage(e.getMessage());
            res.setErrorCode(5);
        }
        return res;
    }

    /**
     * Joins the two values with '_' into the query string built by downloadUtils and parses the
     * XML reply with xMLWritZipHandler; the cast assumes that handler produces a WritZipResponse.
     */
    public WritZipResponse downloadWritZip(String zjhm, String dzqmm) {
        String url = downloadUtils.concatUrl(downloadUtils.getDZSDAddress(), DOWNLOAD_WRIT_PATH)
                + downloadUtils.concatQueryString(zjhm + "_" + dzqmm, null);
        return (WritZipResponse) downloadUtils.downloadXML(url, xMLWritZipHandler);
    }

    public InputStream downloadAjWsZip(String url) {
        return downloadUtils.downloadFile(url);
    }

    /**
     * sdId and the client tag each pass through encryptionUtils.encrypt before going into the URL;
     * notifyServerSuccess(String, String) uses the same URL with an added r parameter.
     */
    public JSONObject downloadWritZipFromRemote(String sdId) throws SSWYNetworkException, JSONException {
        String url = downloadUtils.concatUrl(downloadUtils
                .getDZSDAddress(), DOWNLOAD_WRIT_BY_SD_ID_PATH)
                + "?sdId=" + encryptionUtils.encrypt(sdId) + "&c=" + encryptionUtils.encrypt("android/1.0");

        String json = netUtils.get(url);
        return new JSONObject(json);

    }

    /**
     * Uses the same endpoint and query builder as downloadWritZip, but passes timestamp as the
     * second concatQueryString argument where downloadWritZip passes null.
     */
    public SdSuccessResponse notifyServerSuccess(String zjhm, String dzqmm, String timestamp) {
        String url = downloadUtils.concatUrl(downloadUtils.getDZSDAddress(), DOWNLOAD_WRIT_PATH)
                + downloadUtils.concatQueryString(zjhm + "_" + dzqmm, timestamp);
        return (SdSuccessResponse) downloadUtils.downloadXML(url, xMLSdSuccessHandler);
    }

    /**
     * Sends the encrypted time along with the encrypted sdId. Any failure, including a reply that
     * is not JSON or lacks success, is logged and returns false instead of being thrown.
     */
    public boolean notifyServerSuccess(String time, String sdId) {
        boolean success = false;
        String url = downloadUtils.concatUrl(downloadUtils.getDZSDAddress(), DOWNLOAD_WRIT_BY_SD_ID_PATH)
                + "?sdId=" + encryptionUtils.encrypt(sdId) + "&r=" + encryptionUtils.encrypt(time) + "&c=" + encryptionUtils.encrypt("android/1.0");
        try {
            String result = netUtils.get(url);
            JSONObject resultJson = new JSONObject(result);
            success = resultJson.getBoolean("success");
        } catch (Exception e) {
            Log.e(TAG, "error:", e);
        }
        return success;
    }
}
