/*
 * Points a BaseInfoLoader at the immediate rebates path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 秒返
 */
public class OPRebateNowLoader extends BaseInfoLoader {

    public OPRebateNowLoader() {
        relativeUrl = "mobile/immediateRebates";
    }
    
}
