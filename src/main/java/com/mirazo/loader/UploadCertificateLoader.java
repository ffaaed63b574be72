/*
 * Points a BaseInfoLoader at the certificate upload path, sending a POST request by default.
 */
package com.mirazo.loader;

public class UploadCertificateLoader extends BaseInfoLoader {
	public UploadCertificateLoader() {
		relativeUrl = "mobile/uploadCertificate";
	}
}
