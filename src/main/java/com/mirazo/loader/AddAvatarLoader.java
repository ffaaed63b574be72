/*
 * Points a BaseInfoLoader at the portrait upload path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 添加头像
 */
public class AddAvatarLoader extends BaseInfoLoader {

    public AddAvatarLoader() {
        relativeUrl = "mobile/uploadPortrait";
    }
    
}
