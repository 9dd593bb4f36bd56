/*
 * Holds the app's login state in one shared bean: whether a user is logged in, the user name,
 * password, user id and a verified flag. The fields are volatile, so a write on one thread is seen
 * by later reads on another, but each setter writes one field on its own, so several fields are
 * never updated as one unit. clear puts every field back to its declared initial value.
 */
package com.zennotec.susong51.mobile.cache;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * 登录信息缓存类，利用EBean来实现scope=SINGLETON的功能
 */
@EBean(scope = Scope.Singleton)
public class LoginCache {

    // 是否已登录
    private volatile boolean login = false;

    // 用户名
    private volatile String username = null;

    // 密码
    private volatile String password = null;

    // 用户ID，未登录时为空串：送达记录按用户ID查询，签名码签收无需登录
    private volatile String userId = "";

    // 是否已通过验证
    private volatile boolean verified = false;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * 清除登录信息（注销或登录失败时）
     */
    public void clear() {
        // Resets each field to the same value as its initializer, so userId goes back to the empty
        // string, not null, and callers of getUserId can keep relying on a non-null value.
        login = false;
        username = null;
        password = null;
        userId = "";
        verified = false;
    }
}
