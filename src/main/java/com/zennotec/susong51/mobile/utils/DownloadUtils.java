/*
 * Fetches data from the DZSD server over HTTP through NetUtils. XML replies are parsed by
 * XMLHelper with a handler the caller chooses, and raw files come back as streams. URLs are built
 * from the host, port and context path stored in ConfigPrefs_, and query values pass through
 * EncryptionUtils before being appended. Failures are logged and turned into null results rather
 * than thrown.
 */
package com.zennotec.susong51.mobile.utils;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.xml.IXMLResponse;
import com.zennotec.susong51.mobile.xml.XMLHelper;
import com.zennotec.susong51.mobile.xml.entity.ClientVersionResponse;
import com.zennotec.susong51.mobile.xml.handler.AXMLHandler;
import com.zennotec.susong51.mobile.xml.handler.XMLClientVersionHandler;

import java.io.InputStream;
import java.util.Locale;

@EBean(scope = Scope.Singleton)
public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * The template is filled with host, port (as an integer) and context path, in that order.
     */
    public static final String DZSD_URL_TEMPLETE = "http://%s:%d/%s";

    public static final String CLIENT_ID = "android/1.0";
    public static final String DOWNLOAD_PROTOCOL_VERSION = "1.3.0.0";
    public static final String DOWNLOAD_APP_VERSION_PATH = "/getNewVersion.do?c=1";

    @Pref
    ConfigPrefs_ configPrefs;

    @Bean
    XMLHelper xMLHelper;
    @Bean
    NetUtils netUtils;
    @Bean
    EncryptionUtils encryptionUtils;

    /**
     * 从服务器下载XML文件
     */
    public IXMLResponse downloadXML(String url, AXMLHandler xmlHandler) {
        IXMLResponse xr = null;
        // Any exception from the request or the parse is logged and null is returned, so callers
        // must check for null.
        try {
            InputStream input = netUtils.getEntity(url).getContent();
            if (input == null) {
                Log.e(TAG, "the entity of response(download XML) is null.");
            } else {
                xr = xMLHelper.readXML(input, xmlHandler);
            }
        } catch (Exception e) {
            Log.e(TAG, "download XML error:", e);
        }
        return xr;
    }

    /**
     * 从服务器下载文件
     */
    public InputStream downloadFile(String downURL) {
        InputStream is = null;
        try {
            is = netUtils.getStream(downURL);
            // A null stream is logged but still returned. The caller owns any non-null stream and
            // must close it.
            if (is == null) {
                Log.e(TAG, "the entity of response(download XML) is null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "download XML error:", e);
        }
        return is;
    }

    public String concatUrl(String part1, String part2) {
        // Parts are joined with exactly one slash. a/ plus /b drops one slash, a plus b inserts
        // one, and a/ plus b or a plus /b are joined as they are. A null part yields the other
        // part.
        String concatUrl = part2;
        if (part1 != null) {
            if (concatUrl == null) {
                concatUrl = part1;
            } else {
                boolean part1Endwith = part1.endsWith("/");
                boolean part2Beginwith = part2.startsWith("/");
                if (part1Endwith && part2Beginwith) {
                    concatUrl = part1 + part2.substring(1);
                } else if (!(part1Endwith || part2Beginwith)) {
                    concatUrl = part1 + '/' + part2;
                } else {
                    concatUrl = part1 + part2;
                }
            }
        }
        return concatUrl;
    }

    /**
     * <p/>
     * "?"后面的字符已经转化为报文格式
     */
    public String concatQueryString(String paramP, String paramR) {
        StringBuffer sbuff = new StringBuffer();
        // v and c are always sent, while p and r are sent only when non-null, so passing both as
        // null gives just the v and c pairs.
        sbuff.append("?v=")
                .append(encryptionUtils.encrypt(DOWNLOAD_PROTOCOL_VERSION));
        sbuff.append("&c=").append(encryptionUtils.encrypt(CLIENT_ID));
        if (paramP != null)
            sbuff.append("&p=").append(encryptionUtils.encrypt(paramP));
        if (paramR != null)
            sbuff.append("&r=").append(encryptionUtils.encrypt(paramR));
        return sbuff.toString();
    }

    /**
     * 从服务器下载客户端新版本信息
     */
    public ClientVersionResponse downloadAppVersionFromServer() {
        // With an empty context path the address ends in a slash, and concatUrl then drops the
        // path's leading slash so only one remains.
        String url = concatUrl(getDZSDAddress(), DOWNLOAD_APP_VERSION_PATH);
        // The cast expects XMLClientVersionHandler to yield a ClientVersionResponse; a failed
        // download gives null.
        return (ClientVersionResponse) downloadXML(url, new XMLClientVersionHandler());
    }

    /**
     * Concats the dzsd address.
     *
     * @return the string
     */
    public String getDZSDAddress() {
        return String.format(Locale.getDefault(), DZSD_URL_TEMPLETE,
                configPrefs.dzsdHost().get(), configPrefs.dzsdPort().get(),
                configPrefs.dzsdContext().get());
    }
}
