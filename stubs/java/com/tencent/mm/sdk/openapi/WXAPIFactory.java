// Stand-in for the WeChat SDK's WXAPIFactory (billing through the WeChat app, absent here). The
// IWXAPI it makes answers every PayReq unpaid (errCode -2, the user cancelled), on the main looper,
// to the handler last given to handleIntent, as WeChat would by reopening the app's wxapi screen.
// Only a test's own call to payNextForTest() makes the next payment answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static volatile boolean payNext;

	/** Test-only: the next PayReq answers paid. */
	public static void payNextForTest() {
		payNext = true;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				handler = h;
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				final IWXAPIEventHandler h = handler;
				if (!(req instanceof PayReq) || h == null)
					return false;
				final PayResp resp = new PayResp();
				resp.prepayId = ((PayReq) req).prepayId;
				resp.extData = ((PayReq) req).extData;
				if (payNext) {
					payNext = false;
					resp.errCode = BaseResp.ErrCode.ERR_OK;
				} else {
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					resp.errStr = "用户取消";
				}
				new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
				return true;
			}
		};
	}
}
