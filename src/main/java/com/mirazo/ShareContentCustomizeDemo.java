/*
 * Prints the platform name to standard output and leaves the share parameters unchanged; a null
 * platform prints nothing.
 */
package com.mirazo;

import cn.sharesdk.framework.Platform;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback{

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

			if (platform != null) {
				System.out.println(platform.getName());
		}
	                  
	}

}
