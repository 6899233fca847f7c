/*
 * Lets callers change share parameters for each platform before sharing.
 */
package com.jq.arenglish.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 用于回调修改需要分享平台的内容
 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform paramPlatform, Platform.ShareParams paramShareParams);

}
