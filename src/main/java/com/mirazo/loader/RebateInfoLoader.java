/*
 * Points a BaseInfoLoader at the rebates info path, sending a POST request by default.
 */
package com.mirazo.loader;

public class RebateInfoLoader extends BaseInfoLoader {
    public RebateInfoLoader() {
        relativeUrl = "mobile/rebatesInfo";
    }
}
