/*
 * Points a BaseInfoLoader at the reset-password-by-phone path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 通过手机修改密码
 */
public class ResetPWDLoader extends BaseInfoLoader {

    public ResetPWDLoader() {
        relativeUrl = "mobile/resetPasswdByPhone";
    }
    
}
