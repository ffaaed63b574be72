/*
 * Points a BaseInfoLoader at the V2 activation path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ActivationV2Loader extends BaseInfoLoader {
	public ActivationV2Loader() {
	    relativeUrl = "mobile/activationForV2";
	}
}
