/*
 * Points a BaseInfoLoader at the return-goods path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 退货返利
 */
public class OPRebackLoader extends BaseInfoLoader {

    public OPRebackLoader() {
        relativeUrl = "mobile/returnGoods";
    }
    
}
