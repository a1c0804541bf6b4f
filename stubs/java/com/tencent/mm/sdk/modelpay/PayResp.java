// Stand-in for the WeChat SDK: the answer to a PayReq (type 5), built by handleIntent from the
// intent that "WeChat" sends back to WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
