/*
 * Points a BaseInfoLoader at the change-password path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ModifyPasswordLoader extends BaseInfoLoader {
    public ModifyPasswordLoader() {
        this.relativeUrl = "mobile/changePassword";
    }
}
