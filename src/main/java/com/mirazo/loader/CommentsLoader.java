/*
 * Points a BaseInfoLoader at the goods comments path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CommentsLoader extends BaseInfoLoader {
	public CommentsLoader() {
		relativeUrl = "mobile/goodsComments";
	}
}
