/*
 * Points a BaseInfoLoader at the feedback path, sending a POST request by default.
 */
package com.mirazo.loader;

public class FeedbackLoader extends BaseInfoLoader {
	public FeedbackLoader() {
		relativeUrl = "mobile/feedback";
	}
}
