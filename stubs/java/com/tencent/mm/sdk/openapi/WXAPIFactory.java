// Stand-in for the WeChat SDK's WXAPIFactory (billing through the WeChat app, absent here). The
// IWXAPI it makes answers every PayReq unpaid (errCode -2, the user cancelled), on the main looper,
// to the handler last given to handleIntent, as WeChat would by reopening the app's wxapi screen.
// Only a test's own call to payNextForTest() makes the next payment answer paid (errCode 0); that
// answer first does the WeChat server's part that reaches the shop: it requests the shop's
// respond.php with the order number the request carries in extData (through the app's FinalHttp,
// off the main thread), then answers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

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
				// Only the handler is kept and the intent is never read, unlike the WeChat SDK,
				// which reads an answer from it.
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
					AjaxParams params = new AjaxParams();
					params.put("order_sn", resp.extData);
					new FinalHttp().get("http://shop.example/respond.php", params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							h.onResp(resp);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// the notice is lost, as when WeChat's server can't reach the shop; the payment stands
							h.onResp(resp);
						}
					});
				} else {
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					resp.errStr = "用户取消";
					new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
				}
				return true;
			}
		};
	}
}
