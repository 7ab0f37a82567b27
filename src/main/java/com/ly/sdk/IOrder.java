package com.ly.sdk;

import java.util.Map;

/** A pay plugin's extra order data, sent with the order request. */
public interface IOrder {
	Map<String, Object> orderExInfo();
}
