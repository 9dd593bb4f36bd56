/*
 * Checks a server for a newer app release and offers the user an update dialog. initPackageInfo
 * runs after injection; it records the installed version and seeds the "new" version with it.
 * checkNewVersion queries the server through DownloadUtils and overwrites the new-version fields
 * only when the server reports a higher version code. showUpdateDialogIfExists reads those same
 * static fields, so it shows nothing until a check has found a newer version.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.pojo.VersionInfo;
import com.zennotec.susong51.mobile.xml.entity.ClientVersionResponse;

import java.math.BigDecimal;

@EBean(scope = Scope.Singleton)
public class AppVersionUtils {

    /**
     * Negative results are failures, 0 means up to date and 1 means an update was found;
     * checkNewVersion returns exactly one of these six codes.
     */
    public static final int RESULT_LOCAL_NETWORK_ERROR = -1;

    public static final int RESULT_SERVER_NETWORK_ERROR = -2;

    public static final int RESULT_SERVER_PROMPT_ERROR = -3;

    public static final int RESULT_SERVER_UNKNOWN_ERROR = -4;

    public static final int RESULT_CURRENT_VERSION_LATEST = 0;

    public static final int RESULT_NEW_VERSION_EXIST = 1;

    private static String TAG = AppVersionUtils.class.getSimpleName();

    private static AppVersionUtils avu = null;

    @RootContext
    Context context;

    @Bean
    DownloadUtils downloadUtils;

    @Bean
    NetworkStateUtils networkStateUtils;

    @Bean
    ConfigUtils configUtils;

    /**
     * Version state is static, so every instance, including the singleton subclass, shares it;
     * showUpdateDialogIfExists compares newVerCode with currVerCode to decide whether an update is
     * pending.
     */
    private static int currVerCode = 0;

    private static String currVerName = null;

    private static int newVerCode = 0;

    private static String newVerName = null;

    private static String downloadUrl = null;

    private static int installSize = 0;

    private static String packageName = null;

    private static String serverError = null;

    AppVersionUtils() {
    }

    @AfterInject
    public void initPackageInfo() {
        PackageInfo packInfo;
        try {
            packInfo =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
            currVerCode = packInfo.versionCode;
            currVerName = packInfo.versionName;
            packageName = packInfo.packageName;
            // Seeding the new version with the current one keeps newVerCode > currVerCode false
            // until a check finds a higher server version, so the dialog stays hidden before then.
            newVerCode = currVerCode;
            newVerName = currVerName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本信息失败：", e);
        }

    }

    public int getCurrVerCode() {
        return currVerCode;
    }

    public String getCurrVerName() {
        return currVerName;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getInstallSize() {
        return installSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServerError() {
        return serverError;
    }

    public int checkNewVersion() {
        // Cleared on every call so that getServerError reflects only the latest check.
        serverError = null;
        int status = RESULT_CURRENT_VERSION_LATEST;

        if (!networkStateUtils.isOnline()) {
            status = RESULT_LOCAL_NETWORK_ERROR;
        } else {
            ClientVersionResponse cvr =
                    downloadUtils.downloadAppVersionFromServer();
            if (cvr == null) {
                status = RESULT_SERVER_NETWORK_ERROR;
            } else if ("error".equals(cvr.getResult())) {
                status = RESULT_SERVER_PROMPT_ERROR;
                serverError = cvr.getMessage();
            } else {
                VersionInfo vi = cvr.getVersionInfo();
                if (vi == null) {
                    status = RESULT_SERVER_UNKNOWN_ERROR;
                } else if (currVerCode < vi.getVersionCode()) {
                    status = RESULT_NEW_VERSION_EXIST;
                    newVerCode = vi.getVersionCode();
                    newVerName = vi.getVersionName();
                    downloadUrl = vi.getDownloadUrl();
                    installSize = vi.getInstallSize();
                }
            }
        }
        return status;
    }

    public void showUpdateDialogIfExists(final Activity activity,
            final int btnCancelTxtId) {
        if (activity == null) {
            return;
        }
        if (!(newVerCode > currVerCode)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：").append(currVerName).append("\n");
        sb.append("发现新版本：").append(newVerName).append("\n");
        String fileSize = null;
        // Integer division picks the unit. 800 bytes gives kbSize 0 and shows "800B"; 50000 bytes
        // gives 48 and shows "48KB". From 1000 KB upward the size is shown in MB to two decimals,
        // rounded half up: 2097152 bytes shows "2.0MB" because doubleValue drops the trailing
        // zero.
        int kbSize = installSize / 1024;
        if (kbSize == 0) {
            fileSize = installSize + "B";
        } else if (kbSize >= 1000) {
            BigDecimal bd =
                    new BigDecimal(installSize / 1024.0 / 1024.0).setScale(2,
                            BigDecimal.ROUND_HALF_UP);
            fileSize = bd.doubleValue() + "MB";
        } else {
            fileSize = kbSize + "KB";
        }
        sb.append("安装包大小：").append(fileSize).append("\n");

        sb.append("是否更新？");

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件更新");
        builder.setMessage(sb.toString());
        builder.setPositiveButton(R.string.now_update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the download URL saved by the last successful check with whichever
                        // app handles ACTION_VIEW for it.
                        Uri url = Uri.parse(downloadUrl);
                        Intent updateIntent =
                                new Intent(Intent.ACTION_VIEW, url);
                        activity.startActivity(updateIntent);
                    }
                });
        builder.setNegativeButton(btnCancelTxtId,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only when the cancel button uses the no_prompt label does dismissing
                        // also turn off the auto.check.update setting; any other label just closes
                        // the dialog.
                        if (R.string.no_prompt == btnCancelTxtId) {
                            configUtils.saveProp("auto.check.update", false);
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * True only when external storage is in the mounted state.
     */
    public boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
