/*
 * Points a BaseInfoLoader at the goods info path, sending a POST request by default.
 */
package com.mirazo.loader;

public class GoodsInfoLoader extends BaseInfoLoader {
	public GoodsInfoLoader() {
	    relativeUrl = "mobile/goodsInfo";
	}
}
