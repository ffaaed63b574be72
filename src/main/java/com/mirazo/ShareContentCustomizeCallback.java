/*
 * Lets an implementer change the share parameters for a given platform before sharing.
 */
package com.mirazo;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
