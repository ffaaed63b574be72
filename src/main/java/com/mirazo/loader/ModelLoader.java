/*
 * Points a BaseInfoLoader at the rebate goods path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ModelLoader extends BaseInfoLoader {
    public ModelLoader() {
        relativeUrl = "mobile/rebateGoods";
    }
}
