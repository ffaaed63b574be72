/*
 * A BaseInfoLoader whose constructor sets an empty relative path; all request behavior is
 * inherited.
 */
package com.mirazo.loader;

public class AddBuyCardLoader extends BaseInfoLoader {

	public AddBuyCardLoader() {
		this.relativeUrl = "";
	}

}
