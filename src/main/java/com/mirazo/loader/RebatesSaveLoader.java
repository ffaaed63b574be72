/*
 * Points a BaseInfoLoader at the save-rebates path, sending a POST request by default.
 */
package com.mirazo.loader;

public class RebatesSaveLoader extends BaseInfoLoader {
    public RebatesSaveLoader() {
        relativeUrl = "mobile/addRebatesSave";
    }
}
