/*
 * Points a BaseInfoLoader at the cancel-rebates path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 订货取消返利支持
 */
public class OPCancelLoader extends BaseInfoLoader {

    public OPCancelLoader() {
        relativeUrl = "mobile/cancelRebates";
    }
    
}
