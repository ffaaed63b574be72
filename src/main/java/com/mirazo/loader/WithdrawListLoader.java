/*
 * Points a BaseInfoLoader at the withdrawal records path, sending a POST request by default.
 */
package com.mirazo.loader;

public class WithdrawListLoader extends BaseInfoLoader {
	public WithdrawListLoader() {
	    relativeUrl = "mobile/withdrawalRecords";
	}
}
