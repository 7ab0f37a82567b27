// Stand-in for the channel's pay plugin, named in the SDK settings. It takes no money: every pay
// answers unpaid.
package com.ly.channel;

import com.ly.sdk.IOrder;
import com.ly.sdk.IPay;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;

import java.util.HashMap;
import java.util.Map;

public class ChannelPay implements IPay, IOrder {

	@Override
	public boolean isSupportMethod(String methodName) {
		return "pay".equals(methodName);
	}

	@Override
	public void pay(PayParams data) {
		LYSDK.getInstance().onResult(LYSDK.CODE_PAY_FAIL, "unpaid: order " + data.getOrderID());
	}

	@Override
	public Map<String, Object> orderExInfo() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("channel", "stand-in");
		return info;
	}
}
