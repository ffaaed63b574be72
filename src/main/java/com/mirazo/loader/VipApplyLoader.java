/*
 * Points a BaseInfoLoader at the VIP application path, sending a POST request by default.
 */
package com.mirazo.loader;

public class VipApplyLoader extends BaseInfoLoader {
    public VipApplyLoader() {
        this.relativeUrl = "mobile/applyVip";
    }
}
