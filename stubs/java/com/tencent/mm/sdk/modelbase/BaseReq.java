// Stand-in for the WeChat SDK's BaseReq (billing through the WeChat app, absent here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
