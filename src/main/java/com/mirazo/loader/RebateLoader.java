/*
 * Points a BaseInfoLoader at the rebate path, sending a POST request by default.
 */
package com.mirazo.loader;

public class RebateLoader extends BaseInfoLoader {
    public RebateLoader() {
        relativeUrl = "mobile/rebate";
    }
}
