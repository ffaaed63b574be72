/*
 * Points a BaseInfoLoader at the goods list path, sending a POST request by default.
 */
package com.mirazo.loader;

public class GoodsLoader extends BaseInfoLoader {
	public GoodsLoader() {
	    relativeUrl = "mobile/goodsList";
	}
}
