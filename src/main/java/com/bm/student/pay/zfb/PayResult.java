/*
 * Splits a payment result on ';' and, for each of three keys, keeps the text between "key={" and
 * the part's last '}'. toString rebuilds the same form from the fields.
 */
package com.bm.student.pay.zfb;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// A null input leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			// resultStatus is matched by prefix alone, while result needs "result=" so that the
			// resultStatus part is not also taken as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result=")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		// Uses the last '}' in the part, so braces inside the value survive. A part with no '}'
		// makes substring throw.
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
