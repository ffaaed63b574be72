/*
 * Points a BaseInfoLoader at the withdrawal path, sending a POST request by default.
 */
package com.mirazo.loader;

public class WithdrawLoader extends BaseInfoLoader {
    public WithdrawLoader() {
        relativeUrl = "mobile/withdrawal";
    }
}
