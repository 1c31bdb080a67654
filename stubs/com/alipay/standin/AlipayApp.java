// Stand-in for the Alipay payment app (the MSP plugin that takes the signed order string).
// It answers "unpaid" (resultStatus 6001) unless a test's own call setPaid(true) made it pay.
package com.alipay.standin;

public class AlipayApp {

	private static boolean paid;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String pay(String orderInfo) {
		return paid ? "resultStatus={9000}" : "resultStatus={6001}";
	}
}
