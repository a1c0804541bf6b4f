// Stand-in for the WeChat SDK (billing): the answer the stand-in "WeChat" gives to a pay request.
// WeChat pay cannot be had here, so the answer is unpaid: ERR_USER_CANCEL (-2), what the real
// WeChat sends back when the user does not pay. Only a test may set it to 0 (ERR_OK, paid);
// no main code sets it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayStub {
	public static int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
}
