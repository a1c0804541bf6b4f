// Stand-in for the WeChat SDK: a request the app sends to WeChat (only getType() is read).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
