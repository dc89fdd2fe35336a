// Stand-in for the WeChat SDK's PayResp (billing through the WeChat app, absent here): WeChat's
// answer to a PayReq; errCode 0 is paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;
}
