/*
 * Points a BaseInfoLoader at the comment path, sending a POST request by default.
 */
package com.mirazo.loader;

public class AddCommentLoader extends BaseInfoLoader {
	public AddCommentLoader() {
		relativeUrl = "mobile/comment";
	}
}
