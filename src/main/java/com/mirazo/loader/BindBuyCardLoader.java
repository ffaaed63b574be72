/*
 * Points a BaseInfoLoader at the bind-purchase-card path, sending a POST request by default.
 */
package com.mirazo.loader;

public class BindBuyCardLoader extends BaseInfoLoader {

	public BindBuyCardLoader() {
		this.relativeUrl = "mobile/bindPurchaseCard";
	}

}
