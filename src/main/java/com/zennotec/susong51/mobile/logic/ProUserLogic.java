/*
 * Sends the professional-user check-code, registration, profile and password requests to the
 * server and turns each reply into an error string, where null means success. Each public method
 * builds its endpoint by appending a relative path to netUtils.getServerAddress(). The three POST
 * calls share doPost, while loadPersonalInfo does a GET and also copies the reply's fields into
 * the caller's map. Every reply is read as JSON with a boolean success flag and, on failure, a
 * message field. A network exception yields its message, unparsable JSON yields ERROR_MSG_DATA,
 * and a null reply yields ERROR_MSG_UNKNOW.
 */
package com.zennotec.susong51.mobile.logic;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业用户：完成注册专业用户需要的逻辑
 */
@EBean(scope = Scope.Singleton)
public class ProUserLogic {

    /**
     * 发送验证码URL
     *
     */
    public static final String SEND_CHECK_CODE_URL = "mobile/sendCheckCode.htm";
    /**
     * 注册URL
     */
    public static final String REGISTER_URL = "mobile/doRegister.htm";
    /**
     * 加载个人信息URL
     */
    public static final String LOAD_PERSONAL_INFO_URL = "mobile/pro/loadPersonalInfo.htm";
    /**
     * 修改密码URL
     */
    public static final String CHANGE_PWD_URL = "mobile/pro/changePwd.htm";

    /**
     * Log tag used only when a reply cannot be parsed as JSON.
     */
    private static final String TAG = ProUserLogic.class.getSimpleName();

    /**
     * Supplies the server address prefix and performs the HTTP calls; the SSWYNetworkException it
     * throws is turned into a returned message instead of being passed on.
     */
    @Bean
    NetUtils netUtils = null;

    @Bean
    LoginCache loginCache;

    /**
     * Returned when the server reply is null, so that case gives the caller a message rather than
     * the null that means success.
     */
    @StringRes(R.string.error_msg_unknow)
    String ERROR_MSG_UNKNOW;

    /**
     * Returned when the reply is not valid JSON, lacks the success field, or reports failure
     * without a message field, since each of these throws JSONException.
     */
    @StringRes(R.string.error_msg_data)
    String ERROR_MSG_DATA;

    /**
     * 发送验证码
     *
     * @param realName 真实姓名
     * @param cardType 证件类型
     * @param cardID   证件号
     * @param mobile   手机号
     * @return 错误信息，null为无错误
     */
    public String sendCheckCode(String realName, String cardType, String cardID,
                                String mobile) {
        // The keys become form field names; doRegister later sends the same four keys, read from
        // verifyInfoMap, plus checkCode.
        List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
        valuePair.add(new BasicNameValuePair("realName", realName));
        valuePair.add(new BasicNameValuePair("cardType", cardType));
        valuePair.add(new BasicNameValuePair("cardID", cardID));
        valuePair.add(new BasicNameValuePair("mobile", mobile));

        // The relative path is appended with no separator, so the server address must end with a
        // slash for the URL to be well formed.
        String url = netUtils.getServerAddress() + SEND_CHECK_CODE_URL;
        return doPost(url, valuePair);
    }

    /**
     * 注册
     *
     * @return null：无错误；其它：错误信息
     * @see "mobile/doRegister.htm"
     */
    public String doRegister(String username, String password, String password2,
                             Map<String, String> verifyInfoMap) {
        // verifyInfoMap must not be null; a missing key sends a null value for that field rather
        // than failing here.
        List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
        valuePair.add(new BasicNameValuePair("username", username));
        valuePair.add(new BasicNameValuePair("password", password));
        valuePair.add(new BasicNameValuePair("password2", password2));
        valuePair.add(new BasicNameValuePair("realName", verifyInfoMap.get("realName")));
        valuePair.add(new BasicNameValuePair("cardType", verifyInfoMap.get("cardType")));
        valuePair.add(new BasicNameValuePair("cardID", verifyInfoMap.get("cardID")));
        valuePair.add(new BasicNameValuePair("mobile", verifyInfoMap.get("mobile")));
        valuePair.add(new BasicNameValuePair("checkCode", verifyInfoMap.get("checkCode")));

        String url = netUtils.getServerAddress() + REGISTER_URL;

        return doPost(url, valuePair);
    }

    /**
     * 加载个人信息
     *
     * @param userInfoMap 当前用户的信息
     *                    <ul>
     *                    <li>username: 用户名</li>
     *                    <li>realName: 真实姓名</li>
     *                    <li>cardType： 证件类型</li>
     *                    <li>cardID： 证件号</li>
     *                    <li>mobile: 手机号</li>
     *                    </ul>
     * @return null：无错误；其它：错误信息
     * @see "mobile/pro/loadPersonalInfo.htm"
     */
    public String loadPersonalInfo(Map<String, Object> userInfoMap) {
        // No parameters are sent; the request consists of the URL alone.
        String url = netUtils.getServerAddress() + LOAD_PERSONAL_INFO_URL;

        try {
            String result = netUtils.get(url);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A reply without a success field throws JSONException and is reported as
                    // ERROR_MSG_DATA.
                    boolean success = resultJson.getBoolean("success");
                    if (!success) {
                        return resultJson.getString("message");
                    }
                    // username is required (getString throws when it is absent), while the other
                    // fields use optString and store an empty string when missing; the map is
                    // written only after success is confirmed, so every error path leaves it
                    // unchanged.
                    userInfoMap.put("username", resultJson.getString("username"));
                    userInfoMap.put("realName", resultJson.optString("realName"));
                    userInfoMap.put("cardType", resultJson.optString("cardType"));
                    userInfoMap.put("cardID", resultJson.optString("cardID"));
                    userInfoMap.put("mobile", resultJson.optString("mobile"));

                    return null;
                } catch (JSONException e) {
                    Log.e(TAG, "解析JSON失败！", e);
                    return ERROR_MSG_DATA;
                }
            }
        } catch (SSWYNetworkException e) {
            // The network exception's message is returned to the caller as the error text.
            return e.getMessage();
        }

        // Reached only when netUtils.get returned null.
        return ERROR_MSG_UNKNOW;
    }

    /**
     * 修改密码
     *
     * @param oldPwd  旧密码
     * @param newPwd  新密码
     * @param newPwd2 确认密码,与新密码必须相同
     * @return null：无错误；其它：错误信息
     * @see "mobile/pro/changePwd.htm"
     */
    public String doChangePwd(String oldPwd, String newPwd, String newPwd2) {
        // newPwd and newPwd2 are not compared here; both are sent, and the server's reply decides
        // the outcome.
        List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
        valuePair.add(new BasicNameValuePair("oldPwd", oldPwd));
        valuePair.add(new BasicNameValuePair("newPwd", newPwd));
        valuePair.add(new BasicNameValuePair("newPwd2", newPwd2));

        String url = netUtils.getServerAddress() + CHANGE_PWD_URL;

        return doPost(url, valuePair);
    }

    /**
     * 处理POST请求
     *
     * @param url       请求URL
     * @param valuePair 参数
     * @return null：无错误；其它：错误信息
     */
    protected String doPost(String url, List<NameValuePair> valuePair) {
        try {
            // Only success and message are read from the reply; any other fields are ignored.
            String result = netUtils.post(url, valuePair);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    boolean success = resultJson.getBoolean("success");
                    if (!success) {
                        return resultJson.getString("message");
                    }

                    // Null signals success to every caller of doPost in this class.
                    return null;
                } catch (JSONException e) {
                    Log.e(TAG, "解析JSON失败！", e);
                    return ERROR_MSG_DATA;
                }
            }
        } catch (SSWYNetworkException e) {
            return e.getMessage();
        }

        // Reached only when netUtils.post returned null.
        return ERROR_MSG_UNKNOW;
    }
}
