// Stand-in for the WeChat SDK's IWXAPI (billing and sharing through the WeChat app, absent here).
// See WXAPIFactory: the stand-in answers every payment unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands a request (e.g. a PayReq) to WeChat; the answer comes to the handler's onResp. */
	boolean sendReq(BaseReq req);

	/** Reads an answer carried by intent, and names the handler answers go to. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
