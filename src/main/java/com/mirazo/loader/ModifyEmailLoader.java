/*
 * Points a BaseInfoLoader at the change-email path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ModifyEmailLoader extends BaseInfoLoader {
    public ModifyEmailLoader() {
        this.relativeUrl = "mobile/changeEmail";
    }
}
