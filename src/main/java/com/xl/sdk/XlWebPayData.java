package com.xl.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * The web payment in progress: the product and payment code from pay_prepare, the order key the
 * server issued, and what the payment page (or the pay_unfinish reply) sent back as its receipt.
 * Fields start as "" because they are appended to URLs and form bodies.
 */
public class XlWebPayData
{
	final static String TAG = "XlWebPayData";

	static XlWebPayData m_Inst = null;

	public static XlWebPayData getInst()
	{
		if(m_Inst == null)
			m_Inst = new XlWebPayData();
		return m_Inst;
	}

	public String m_xlOrderKey = "";
	public String m_xlProductId = "";
	public String m_xlPayment = "";
	public String m_xlPayload = "";
	public String m_xlOrderId = "";
	public String m_xlReceipt = "";

	/**
	 * The receipt is JSON, possibly behind a prefix and possibly wrapped as {"data":{...}}:
	 * {"orderId":"…","payload":"…","productId":"…","order_key":"…","payment":"…"}.
	 * The whole text is kept as the receipt; order id and payload are taken from it, and product
	 * id, order key and payment only when it carries them.
	 */
	public void getReceiptData(String _kReceipt)
	{
		Log.i(TAG, "getReceiptData: " + _kReceipt);

		m_xlReceipt = (_kReceipt == null) ? "" : _kReceipt;
		m_xlOrderId = "";
		m_xlPayload = "";

		int nIndex = m_xlReceipt.indexOf('{');
		if(nIndex < 0)
			return;

		try {
			JSONObject json = new JSONObject(m_xlReceipt.substring(nIndex));
			if(json.optJSONObject("data") != null)
				json = json.getJSONObject("data");

			m_xlOrderId = firstOf(json, "orderId", "orderid", "order_id");
			m_xlPayload = firstOf(json, "payload");

			String kValue = firstOf(json, "productId", "productid", "product_id");
			if(!kValue.isEmpty()) m_xlProductId = kValue;
			kValue = firstOf(json, "order_key");
			if(!kValue.isEmpty()) m_xlOrderKey = kValue;
			kValue = firstOf(json, "payment");
			if(!kValue.isEmpty()) m_xlPayment = kValue;
		} catch (Exception e) {
			Log.e(TAG, "receipt is not JSON: " + e);
		}

		Log.i(TAG, String.format("orderId: %s payload: %s productId: %s order_key: %s", m_xlOrderId, m_xlPayload, m_xlProductId, m_xlOrderKey));
	}

	static String firstOf(JSONObject json, String... keys)
	{
		for(String key : keys)
		{
			if(json.has(key) && !json.isNull(key))
				return json.optString(key, "");
		}
		return "";
	}
}
