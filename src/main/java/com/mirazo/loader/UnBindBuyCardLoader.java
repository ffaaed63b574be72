/*
 * Points a BaseInfoLoader at the unbind-purchase-card path, sending a POST request by default.
 */
package com.mirazo.loader;

public class UnBindBuyCardLoader extends BaseInfoLoader {

	public UnBindBuyCardLoader() {
		this.relativeUrl = "mobile/unBindPurchaseCard";
	}

}
