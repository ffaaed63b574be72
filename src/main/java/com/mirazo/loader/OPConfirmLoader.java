/*
 * Points a BaseInfoLoader at the confirm-receipt path, sending a POST request by default.
 */
package com.mirazo.loader;

/**
 * 确认收货
 */
public class OPConfirmLoader extends BaseInfoLoader {

    public OPConfirmLoader() {
        relativeUrl = "mobile/confirmReceipt";
    }
    
}
