/*
 * Wraps the Google Play Billing client for one activity: it connects on construction, caches store
 * product details and the user's owned in-app and subscription purchases, launches purchase flows,
 * and consumes or acknowledges purchases on request. The billing library delivers its results
 * asynchronously in callbacks. Those results are forwarded to a single OnEventListener as an
 * integer result code plus string arguments, tagged with the instance's IAP type. The expected
 * order is: wait for the connection, call getIAPSkuDetailsList once to start the product queries
 * and again later to read the cached JSON, call PurchaseItem, and call ConsumeItem with the
 * product ID once the purchase has been granted. The inventory lists are refreshed on connect and
 * in onResume, and RetryItem re-reports purchases that are still held in them.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.xl.sdk.XlHttpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPHandler implements PurchasesUpdatedListener, ProductDetailsResponseListener
{
	/**
	 * Type tag passed unchanged as the first argument of every event, so one listener can tell two
	 * handler instances apart; the constructor stores whatever value it is given.
	 */
	public static final int IAP_TYPE_IAP   = 0;
	public static final int IAP_TYPE_REIAP = 1;
	int m_nIAPType = IAP_TYPE_IAP;

	/* event result codes */
	public static final int IAP_PURCHASE_FAIL = 1;
	/**
	 * Result codes sent as the second event argument. IAP_PURCHASE_SUCCESS is also reused by
	 * checkSubscribeReceipt and RetryItem to re-deliver existing purchases, and IAP_PURCHASE_FAIL
	 * is also used for product-list query errors.
	 */
	public static final int IAP_PURCHASE_SUCCESS = 2;
	public static final int IAP_CONSUME_FAIL  = 3;
	public static final int IAP_CONSUME_SUCCESS  = 4;
	/**
	 * Sent by queryPurchases once both inventory queries have been issued, not when their results
	 * have arrived.
	 */
	public static final int IAP_QUERY_INVENTORY_FINISH  = 5;
	
	//Global tag
	static final String TAG = "IAPHandler";

	private BillingClient m_BillingClient;
	/**
	 * Set true only when billing setup succeeds, and nothing here sets it back.
	 * getIAPSkuDetailsList, queryPurchases and showInAppMessages refuse to run until it is true,
	 * while PurchaseItem checks only isReady.
	 */
	public boolean bHasGoogleAccount = false;
	private boolean	bReQueryStoreSubsReceipt = false;
	/**
	 * Counts disconnects since the last successful setup; it is reset to 0 on success, and
	 * reconnecting stops once it passes 3.
	 */
	private int m_nStoreReconnectTimes = 0;

	Activity mMainAC;
	/**
	 * Product found by the latest PurchaseItem lookup, read back by getPurchaseItemDetails to
	 * match a granted purchase to its price data.
	 */
	ProductDetails m_PurchaseProductDetails;

	/**
	 * Owned purchases from the last successful queryPurchases. Each query replaces the list object
	 * with the one the library returned, and successful consume or acknowledge callbacks remove
	 * entries from it.
	 */
	List<Purchase> mInApp_InventoryList = new ArrayList<>();
	List<Purchase> mSubs_InventoryList = new ArrayList<>();

	/**
	 * Product details keyed by product ID, filled from both the INAPP and the SUBS query
	 * responses. A later response for the same ID overwrites the earlier entry, and the map is
	 * never cleared here.
	 */
	HashMap<String, ProductDetails> mStoreProductDetailList = new HashMap<String, ProductDetails>();
	/**
	 * JSON built once from the map, on the first call that finds the map non-empty; an empty
	 * string means it has not been built yet.
	 */
	String m_kStoreProductDetailsListJson = "";

	OnEventListener m_OnEventListener = null;
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setOnEventListener(OnEventListener listener) {
		m_OnEventListener = listener;
	}
	/**
	 * The varargs msg carries per-event strings, such as the purchase string and payload for a
	 * success. Events are dropped silently while no listener is set.
	 */
	void notifyOnEventListener(int result, String... msg) {
		if(m_OnEventListener != null)
			m_OnEventListener.onEventCall(m_nIAPType, result, msg);
	}
	/**
	 * IAP_QUERY_INVENTORY_FINISH is sent from a worker thread, so implementations must not assume
	 * they are called on the UI thread.
	 */
	public interface OnEventListener { 
        public void onEventCall(int iapType, int result, String... msg); 
    }
	
	/**
	 * Static, so every instance shares it. It is filled from the first product in a successful
	 * details response that yields a non-empty currency code, and is not replaced after that.
	 */
	static String m_kIAPStoreCurrency = "";
	public static String getStoreCurrency() { return m_kIAPStoreCurrency; };
	/**
	 * Static order ID of the first purchase in the latest successful onPurchasesUpdated; it is
	 * overwritten on each purchase.
	 */
	static String m_kOrderIDTemp = "";
	public static String getOrderID() { return m_kOrderIDTemp; };
	
	public IAPHandler(Activity activity, int iapType)
	{
		mMainAC = activity;
		m_nIAPType = iapType;

		// The handler itself receives every purchase update. Pending one-time purchases are
		// enabled, so a purchase may arrive in the PENDING state, and it is then not reported as a
		// success.
		m_BillingClient = BillingClient.newBuilder(mMainAC)
				.setListener(this)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();
		Log.i(TAG, "BillingClient version: " + "7.1.1");

		//connect
		startConnection();
	}
	
	/**
	 * Returns false both when the client is missing and when it is not connected, so callers treat
	 * the two cases the same.
	 */
	boolean isReady()
	{
		if (m_BillingClient == null) {
			Log.i(TAG, "BillingClient is null");
			return false;
		}

		return m_BillingClient.isReady();
	}
	
	void startConnection()
	{
		// The connection is started on a new thread, and only when the client is not already
		// ready; the setup listener may run after this method has returned.
		if (!isReady()) {
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run() {
					Log.i(TAG,"BillingClient: Start connection...");
					try {
						m_BillingClient.startConnection(new BillingClientStateListener() {
							// On success this resets the retry counter, marks the account usable
							// and loads owned purchases at once. On failure it only logs, so no
							// retry and no event follow a failed setup.
							@Override
							public void onBillingSetupFinished(BillingResult billingResult) {
								int errorCode = billingResult.getResponseCode();
								String errorMsg = billingResult.getDebugMessage();
								if (errorCode == BillingClient.BillingResponseCode.OK) {
									Log.i(TAG, "BillingClient has connected");

									m_nStoreReconnectTimes = 0;
									bHasGoogleAccount = true;
									queryPurchases();
								} else {
									Log.e(TAG, "BillingClient error : "+errorCode + " "+errorMsg);
								}
							}

							// Retries by calling startConnection again. With the counter starting
							// at 0, the fourth consecutive disconnect (count 4 > 3) stops the
							// retries, and only a later successful setup resets the count.
							@Override
							public void onBillingServiceDisconnected() {
								Log.i(TAG, "onBillingServiceDisconnected");
								m_nStoreReconnectTimes++;
								if(m_nStoreReconnectTimes > 3) {
									Log.e(TAG, "Error to connect Google Billing Service.");
								} else {
									startConnection();
								}
							}
						});
					} catch (Exception e) {
						// An exception thrown while starting is only logged, and the client then
						// stays not ready.
						Log.i(TAG,e.getLocalizedMessage());
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Serialises one product to a JSON object string with id, type, title, name, description and
	 * price fields. One-time products read their single offer; subscriptions read the first
	 * pricing phase of the first offer and add its billing period. For example, a product priced
	 * at 0.99 gives price_amount_micros 990000. A subscription with no offers or phases gets no
	 * price keys, and any exception falls back to the product's toString().
	 */
	String productsToIAPList(ProductDetails product)
	{
		try {
			JSONObject item = new JSONObject();
			item.put("productId", product.getProductId());
			item.put("type", product.getProductType());
			item.put("title", product.getTitle());
			item.put("name", product.getName());
			item.put("description", product.getDescription());

			if(product.getProductType().contentEquals(BillingClient.ProductType.INAPP)) {
				item.put("price", product.getOneTimePurchaseOfferDetails().getFormattedPrice());
				item.put("price_amount_micros", product.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
				item.put("price_currency_code", product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
			} else if(product.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				if((product.getSubscriptionOfferDetails().size() > 0)
						&& product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0) {
					ProductDetails.PricingPhase phase = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
					item.put("price", phase.getFormattedPrice());
					item.put("price_amount_micros", phase.getPriceAmountMicros());
					item.put("price_currency_code", phase.getPriceCurrencyCode());
					item.put("subscriptionPeriod", phase.getBillingPeriod()); //only for Subscription
				}
			}
			return item.toString();

		} catch (Exception e) {
			Log.i(TAG,String.format("make IAP_StoreList %s compatible exception: %s", product.getProductType(), e.getLocalizedMessage()));

			return product.toString();
		}
	}

	/**
	 * Uses the same offer choice as productsToIAPList. It returns an empty string for null input,
	 * for a subscription without offers or phases, and for any other product type.
	 */
	public String getPriceCurrencyCode(ProductDetails product) {
		if(product != null) {
			if(product.getProductType().contentEquals(BillingClient.ProductType.INAPP)) {
				return product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
			} else if(product.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				if((product.getSubscriptionOfferDetails().size() > 0)
						&& product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0) {
					ProductDetails.PricingPhase phase = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
					return phase.getPriceCurrencyCode();
				}
			}
		} else {
			Log.e(TAG,"getPriceCurrencyCode ProductDetails = null");
		}
		return "";
	}
	
	/**
	 * Mirrors getPriceCurrencyCode but reads the micros amount; when no price can be read it
	 * returns 1000000 rather than 0.
	 */
	public long getPriceAmountMicros(ProductDetails item) {
		if(item != null) {
			if(item.getProductType().contentEquals(BillingClient.ProductType.INAPP)) {
				return item.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
			} else if(item.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				if((item.getSubscriptionOfferDetails().size() > 0)
						&& item.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0) {
					ProductDetails.PricingPhase phase = item.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
					return phase.getPriceAmountMicros();
				}
			}
		} else {
			Log.e(TAG,"getPriceAmountMicros ProductDetails = null");
		}
		return 1000000;
	}
	
	/**
	 * getIAPSkuDetailsList
	 * Query Product Details. Call this method after connect to Google Play Billing service.
	 * @param productIDList- Product ID list on Google Play Console
	 * @return String of product items
	 */
	public String getIAPSkuDetailsList(List<String> productIDList) //Step 1.
	{
		// This is a two-step call. When the detail cache is empty, it starts INAPP and SUBS
		// queries for every given ID and returns an empty string at once, because the results
		// arrive later in onProductDetailsResponse. A later call returns a JSON array whose
		// elements are product JSON strings. That array is built once and then returned unchanged,
		// even if later calls pass other IDs.
		if(!isReady() || !bHasGoogleAccount) {
			Log.i(TAG,"getIAPSkuDetailsList not ready");
			return "";
		}
		
		// An empty list returns before any query is made, so nothing is cached.
		if(productIDList.isEmpty()) {
			Log.i(TAG,"getIAPSkuDetailsList not list");
			return "";
		}

		if(mStoreProductDetailList.isEmpty()) {
			Log.i(TAG,"getIAPSkuDetailsList query count: " + productIDList.size());

			{
				//INAPP
				List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
				// Every ID is sent under both product types, and both query responses go to this
				// object's onProductDetailsResponse.
				for (String productName : productIDList) {
					productList.add(QueryProductDetailsParams.Product.newBuilder()
							.setProductId(productName)
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
				}
				QueryProductDetailsParams queryParams  = QueryProductDetailsParams.newBuilder()
						.setProductList(productList).build();
				m_BillingClient.queryProductDetailsAsync(queryParams, this);
			}
			{
				//SUBS
				List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
				for (String productName : productIDList) {
					productList.add(QueryProductDetailsParams.Product.newBuilder()
							.setProductId(productName)
							.setProductType(BillingClient.ProductType.SUBS)
							.build());
				}
				QueryProductDetailsParams queryParams  = QueryProductDetailsParams.newBuilder()
						.setProductList(productList).build();
				m_BillingClient.queryProductDetailsAsync(queryParams, this);
			}
			return "";
		}
		
		//has Cached
		if(m_kStoreProductDetailsListJson.isEmpty()) {
			// The array is built only from IDs present in the map; IDs the store did not return
			// are skipped, so three IDs with two known products give two elements. Whatever the
			// map holds at this moment is cached, including when only one of the two responses has
			// arrived.
			JSONArray list = new JSONArray();
			for(int index = 0 ; index < productIDList.size(); ++index) {
				ProductDetails item = mStoreProductDetailList.get(productIDList.get(index));
				if (item != null) {
					list.put(productsToIAPList(item));
				}
			}

			Log.i(TAG,"getIAPSkuDetailsList store count: " + list.length());
			m_kStoreProductDetailsListJson = list.toString();
		}
		return m_kStoreProductDetailsListJson;
	}
	
	/**
	 * Returns the product remembered by the latest PurchaseItem only if its ID equals the given
	 * one. Otherwise it returns null, which also happens when no purchase has been started.
	 */
	public ProductDetails getPurchaseItemDetails(String PayCheckItem)
	{
		if(m_PurchaseProductDetails == null) {
			Log.i(TAG, "getPurchaseItemDetails null error!");
			return null;
		}
		
		if(m_PurchaseProductDetails.getProductId().contentEquals(PayCheckItem)) {
			Log.i(TAG, String.format("getPurchaseItemDetails OK! PurchaseItem: %s PayCheckItem: %s", m_PurchaseProductDetails.getProductId(), PayCheckItem));
		    return m_PurchaseProductDetails;
		}
		Log.i(TAG, String.format("getPurchaseItemDetails error! PurchaseItem: %s PayCheckItem: %s", m_PurchaseProductDetails.getProductId(), PayCheckItem));
		return null;
	}
	
	/**
	 * Reads the cached details; returns null when the cache is empty or the ID is not in it.
	 */
	public ProductDetails getIAPStoreSkuDetails(String productID) {
		if(!mStoreProductDetailList.isEmpty()) {
			return mStoreProductDetailList.get(productID);
		}
		return null;
	}
	
	/**
	 * Refreshes both inventory lists on a new thread. The two queries are asynchronous, so
	 * IAP_QUERY_INVENTORY_FINISH is sent right after they are issued, and listeners must not
	 * assume the lists are updated when it arrives.
	 */
	void queryPurchases()
	{
		if(!isReady() || !bHasGoogleAccount) {
			Log.i(TAG,"queryPurchases billingClient not ready");
			return;
		}

		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse
							(BillingResult billingResult, List<Purchase> list)
					{
						int responseCode = billingResult.getResponseCode();
						String errorMsg = billingResult.getDebugMessage();
						Log.i(TAG, String.format("queryPurchases inapp responseCode: %s debugMessage: %s", responseCode, errorMsg));
						if (responseCode == BillingClient.BillingResponseCode.OK) {
							// A successful response swaps in the library's list as the new
							// inventory; on a non-OK response the previous list is kept unchanged.
							mInApp_InventoryList.clear();
							mInApp_InventoryList = list;
							Log.i(TAG, String.format("queryPurchases was successful. Consume Item: %d", mInApp_InventoryList.size()));
						}
					}
				});

				m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(
							BillingResult billingResult, List<Purchase> list) {
						int responseCode = billingResult.getResponseCode();
						String errorMsg = billingResult.getDebugMessage();
						Log.i(TAG, String.format("queryPurchases subs responseCode: %s debugMessage: %s", responseCode, errorMsg));
						if (responseCode == BillingClient.BillingResponseCode.OK) {
							mSubs_InventoryList.clear();
							mSubs_InventoryList = list;
							Log.i(TAG, String.format("queryPurchases was successful. Subscription Item: %d", mSubs_InventoryList.size()));
						}
					}
				});
				notifyOnEventListener(IAP_QUERY_INVENTORY_FINISH, "");
			}
		});
		thread.start();
	}
	
	/**
	 * Asks Play to show transactional in-app messages over the given activity. The response is
	 * only logged, and no event is sent.
	 */
	void showInAppMessages(Activity activity)
	{
		if(!isReady() || !bHasGoogleAccount) {
			Log.i(TAG,"showInAppMessages billingClient not ready");
			return;
		}

		InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
				.addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
				.build();
		m_BillingClient.showInAppMessages(activity, inAppMessageParams, new InAppMessageResponseListener() {
			@Override
			public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
				if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
					Log.i(TAG, "onInAppMessageResponse NO_ACTION_NEEDED");
				} else if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
					// A user with an on-hold subscription has updated their payment info
					// and their subscription is no longer suspended.
					Log.i(TAG,"onInAppMessageResponse SUBSCRIPTION_STATUS_UPDATED: "+inAppMessageResult.getPurchaseToken());
				}
			}
		});
	}

	/**
	 * getSubsItems
	 * Get subscription items from Google Play Billing
	 * @return JSON array string of the subscribed product details
	 */
	String getSubsItems()
	{
		// Lists product details for every product ID in every owned subscription, as product JSON
		// strings from productsToIAPList. IDs missing from the details cache are skipped, so the
		// result is "[]" until getIAPSkuDetailsList has filled the cache.
		JSONArray list = new JSONArray();
		{
			for(Purchase item : mSubs_InventoryList) {
				if(mStoreProductDetailList != null) {
					for(String sku : item.getProducts()) {
						ProductDetails detail = mStoreProductDetailList.get(sku);
						if (detail != null) {
							list.put(productsToIAPList(detail));
						}
					}
				}
			}
		}

		return list.toString();
	}

	/**
	 * Returns a JSON array with each owned subscription's original purchase JSON as a string
	 * element. When no subscription is owned it returns an empty string, not "[]".
	 */
	public String getSubscribeReceipt() {
		if (mSubs_InventoryList == null || mSubs_InventoryList.isEmpty()) {
			Log.i(TAG, "No purchased subscribe item.");
			return "";
		}
		JSONArray list = new JSONArray();
		for (Purchase item : mSubs_InventoryList) {
			list.put(item.getOriginalJson());
		}
		return list.toString();
	}

	/**
	 * Reports the subscription receipt through the success code with an empty payload, even when
	 * the receipt itself is empty.
	 */
	public void checkSubscribeReceipt() {
		notifyOnEventListener(IAP_PURCHASE_SUCCESS, getSubscribeReceipt(), "");
	}
	

	/**
	 * Ends the connection only if it is currently ready.
	 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
        if (m_BillingClient != null && m_BillingClient.isReady()) {
        	m_BillingClient.endConnection();
        }
	}
	
	/**
	 * Refreshes owned purchases each time the activity resumes; the call is ignored until setup
	 * has succeeded.
	 */
	public void onResume() {
		Log.i(TAG, "onResume");
		queryPurchases();
	}
	
	/**
	 * Receives the outcome of launchBillingFlow; the acknowledgement counts are only logged. Every
	 * non-OK code, and an OK result with a null list, becomes IAP_PURCHASE_FAIL with a readable
	 * message. A user cancellation carries the "-1005:" prefix, which listeners can match on.
	 */
	@Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
		/**
		 billingResult.getResponseCode() returns an integer from BillingResponseCode. The BillingClient.BillingResponseCode values are:
		 0- Success
		 1- USER_CANCELED
		 2- SERVICE_UNAVAILABLE
		 3- BILLING_UNAVAILABLE
		 4- ITEM_UNAVAILABLE
		 5- DEVELOPER_ERROR
		 6- ERROR
		 7- ITEM_ALREADY_OWNED
		 8- ITEM_NOT_OWNED
		 */

		int responseCode = billingResult.getResponseCode();
		String errorMsg = billingResult.getDebugMessage();
        Log.i(TAG, "onPurchasesUpdated: " + responseCode + " " + errorMsg);

		if(purchases != null) {
			Log.i(TAG, "onPurchasesUpdated list: " + purchases.size() + " purchase(s)");

			int acknowledgedNumber = 0;
			int unacknowledgedNumber = 0;
			for (Purchase purchase : purchases) {
				if (purchase.isAcknowledged()) {
					acknowledgedNumber++;
				}
				else {
					unacknowledgedNumber++;
				}
			}
			Log.i(TAG, "logAcknowledgementStatus: acknowledged = " + acknowledgedNumber + " unacknowledged = " + unacknowledgedNumber);
		}
		
        switch (responseCode) {
		case BillingClient.BillingResponseCode.OK:
            // An OK result with a null list is still reported as a failure, so the caller does not
            // wait for an event that never comes.
            if (purchases == null) {
            	Log.i(TAG, "onPurchasesUpdated: null purchase list");
            	notifyOnEventListener(IAP_PURCHASE_FAIL, "Not purchase list");
                break;
            }

        	//只取第一筆購買來判斷
        	if(purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				m_kOrderIDTemp = purchases.get(0).getOrderId();
        		notifyOnEventListener(IAP_PURCHASE_SUCCESS
						,purchases.get(0).toString()
        				,purchases.get(0).getAccountIdentifiers().getObfuscatedProfileId());	//developerPayload
				Log.i(TAG,"Purchase successful.");
        	} else {
        		Log.i(TAG,"Purchase is PENDING " + purchases.get(0).getPurchaseState());
        	}
            break;
		case BillingClient.BillingResponseCode.USER_CANCELED:
			Log.i(TAG,"onPurchasesUpdated: User canceled the purchase");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "-1005:User cancelled");
			break;
		case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            Log.i(TAG,"onPurchasesUpdated: Network connection is down");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "Network connection is down");
			break;
		case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            Log.i(TAG,"onPurchasesUpdated: A user billing error occurred during processing.\nThe Play Store app on the user's device is out of date.\nThe user is in an unsupported country.\nThe user is an enterprise user and their enterprise admin has disabled users from making purchases.\nGoogle Play is unable to charge the user’s payment method. For example, the user's credit card might have expired.\n");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "A user billing error occurred during processing.\nThe Play Store app on the user's device is out of date.\nThe user is in an unsupported country.\nThe user is an enterprise user and their enterprise admin has disabled users from making purchases.\nGoogle Play is unable to charge the user’s payment method. For example, the user's credit card might have expired.\n");
			break;
		case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            Log.i(TAG,"onPurchasesUpdated: The Google Play Billing subscription or one-time purchase product is not available for this user.\nPlease ensure the product is available in the user’s country.\nIf you recently changed the country availability and are still receiving this error then it may be because of a propagation delay.\n");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "The Google Play Billing subscription or one-time purchase product is not available for this user.\nPlease ensure the product is available in the user’s country.\nIf you recently changed the country availability and are still receiving this error then it may be because of a propagation delay.\n");
			break;
		case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            Log.i(TAG,"onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration.\nMake sure you have configured the application correctly in the Google Play Console.\nThe product ID must match and the APK you are using must be signed with release keys.\n");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "Developer error means that Google Play does not recognize the configuration.\nMake sure you have configured the application correctly in the Google Play Console.\nThe product ID must match and the APK you are using must be signed with release keys.\n");
			break;
		case BillingClient.BillingResponseCode.ERROR:
            Log.i(TAG,"onPurchasesUpdated: Fatal error during the API action.\nThis is an internal Google Play error that may be transient or due to an unexpected condition during processing.\n");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "Fatal error during the API action.\nThis is an internal Google Play error that may be transient or due to an unexpected condition during processing.\n");
			break;

		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            Log.i(TAG,"onPurchasesUpdated: The user already owns this item");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "The user already owns this item");
			break;
		case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            Log.i(TAG,"onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "Requested action on the item failed since it is not owned by the user.");
			break;

		case BillingClient.BillingResponseCode.NETWORK_ERROR:
			Log.i(TAG,"onPurchasesUpdated: This error indicates that there was a problem with the network connection between the device and Google Play systems.");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "This error indicates that there was a problem with the network connection between the device and Google Play systems.");
			break;
		case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
			Log.i(TAG,"onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "The request has reached the maximum timeout before Google Play responds.");
			break;
		case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			Log.i(TAG,"onPurchasesUpdated: This error indicates that the Google Play Billing feature is not supported on the user's device, likely due to an old Play Store version.");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "This error indicates that the Google Play Billing feature is not supported on the user's device, likely due to an old Play Store version.");
			break;
		case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			Log.i(TAG,"onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "The app is not connected to the Play Store service via the Google Play Billing Library.");
			break;

		// Codes not listed above fall through to a generic failure.
		default:
            Log.i(TAG,"onPurchasesUpdated: Unknow error");
			notifyOnEventListener(IAP_PURCHASE_FAIL, "Unknow error");
			break;
        }
    }
	
	/**
	 * Shared callback for the INAPP and SUBS queries started by getIAPSkuDetailsList, so it runs
	 * once per query. OK results are merged into the details map and may set the static store
	 * currency; the logged type is that of the last product. Errors are reported as
	 * IAP_PURCHASE_FAIL with the code and debug message, even though no purchase was attempted.
	 */
	@Override
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
		int responseCode = billingResult.getResponseCode();
		String errorMsg = billingResult.getDebugMessage();

		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				//步驟2:sku to IAPStoreList
				String productType = "";
				for (ProductDetails product : list) {
					mStoreProductDetailList.put(product.getProductId(), product);

					// The currency is taken from the first product that yields a code; an empty
					// result leaves the field empty, so the next product is tried.
					if(m_kIAPStoreCurrency.isEmpty()) {
						m_kIAPStoreCurrency = getPriceCurrencyCode(product);
					}

					productType = product.getProductType();
				}
				Log.i(TAG, "Store onProductDetailsResponse type: " + productType + " count "+list.size());
				break;

			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
			case BillingClient.BillingResponseCode.NETWORK_ERROR:
				Log.e(TAG, "Store onProductDetailsResponse: " + responseCode + " "+errorMsg);
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Store errorCode: " + responseCode + " "+errorMsg);
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "Store onProductDetailsResponse: " + responseCode + " "+errorMsg);
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Store errorCode: " + responseCode + " "+errorMsg);
				break;
			default:
				Log.e(TAG, "Store onProductDetailsResponse (not expected): " + responseCode + " "+errorMsg);
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Store errorCode: " + responseCode + " "+errorMsg);
				break;
		}
	}
	
	/**
	 * Opens the Play purchase screen for a product that has already been fetched. Subscriptions
	 * use the token of their first offer; one-time products, and subscriptions with no offers, are
	 * sent without a token. The returned BillingResult is only logged, because the real outcome
	 * arrives in onPurchasesUpdated.
	 */
	void launchPurchaseFlow(ProductDetails item, String developerPayload)
	{
		if(item == null) {
			Log.i(TAG, "launchPurchaseFlow ProductDetails is null");
			return;
		}
		
		if(!isReady()) {
			Log.e(TAG,"launchPurchaseFlow billingClient is not ready.");
			return;
		}

		String offerToken = "";
		if(item.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
			if ((item.getSubscriptionOfferDetails() != null)
					&& (item.getSubscriptionOfferDetails().size() > 0)) {
				int selectedOfferIndex = 0; //first offer

				offerToken = item.getSubscriptionOfferDetails().get(selectedOfferIndex).getOfferToken();
				Log.i(TAG,String.format("subs: %s offers: %d selectedOfferIndex: %d offerToken: %s"
						,item.getProductId()
						,item.getSubscriptionOfferDetails().size()
						,selectedOfferIndex
						,offerToken));
			}
		}

		BillingFlowParams.ProductDetailsParams productDetailsParams;
		// An empty token selects the builder path that leaves out setOfferToken.
		if(offerToken.isEmpty()) {
			//INAPP
			productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(item)
					.build();
		} else {
			//SUBSCRIPTION (NOT ALLOW NULL PARAM)
			productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(item)
					.setOfferToken(offerToken) //offerToken is required for subscriptions
					.build();
		}

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(productDetailsParams);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.setObfuscatedAccountId(JXLSDKMgr.GetUserID())
				.setObfuscatedProfileId(developerPayload) //developerPayload
				.build();

		BillingResult result = m_BillingClient.launchBillingFlow(mMainAC, billingFlowParams);
		Log.i(TAG,"PurchaseItem: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
	}

	
    //購買商品
    public void PurchaseItem(final String items, final String developerPayload, final int _param) //_param for Subs
    {
    	// Fetches fresh details for one product instead of reading the cache, then launches the
    	// purchase from the callback. A _param of 1 selects SUBS, and any other value selects
    	// INAPP.
    	if(!isReady()) {
    		Log.e(TAG,"PurchaseItem billingClient is not ready.");
    		return;
    	}

    	Log.i(TAG,String.format("PurchaseItem, launching purchase flow: %s type: %s", items, _param));
		String type = _param==1 ? BillingClient.ProductType.SUBS:BillingClient.ProductType.INAPP;

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(items)
				.setProductType(type)
				.build());
		QueryProductDetailsParams queryParams  = QueryProductDetailsParams.newBuilder()
				.setProductList(productList).build();
		m_BillingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
				if (billingResult == null) {
					Log.e(TAG, "PurchaseItem onSkuDetailsResponse: null BillingResult");
					return;
				}

				int responseCode = billingResult.getResponseCode();
				String errorMsg = billingResult.getDebugMessage();

				switch (responseCode) {
					case BillingClient.BillingResponseCode.OK:
						//步驟3:呼叫支付購物
						if (list == null) {
							// A null list ends the flow with neither a purchase nor an event.
							Log.i(TAG, "PurchaseItem onSkuDetailsResponse: null ProductDetails list");
							return;
						}

						String productType = "";
						for (ProductDetails product : list) {
							// Only an exact ID match is launched and remembered in
							// m_PurchaseProductDetails, and the loop stops at the first match.
							if (product.getProductId().contentEquals(items)) {
								m_PurchaseProductDetails = product;
								Log.i(TAG, String.format("PurchaseItem onProductDetailsResponse: %s", m_PurchaseProductDetails.toString()));

								productType = product.getProductType();

								//跳出購買介面
								launchPurchaseFlow(product, developerPayload);
								break;
							}
						}
						Log.i(TAG, String.format("PurchaseItem onProductDetailsResponse type: %s count: %d", productType, list.size()));

						// productType stays empty only when no returned product matched, which is
						// reported as "<id> no product".
						if(productType.isEmpty()) {
							notifyOnEventListener(IAP_PURCHASE_FAIL, items+" no product");
						}
						break;

					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					case BillingClient.BillingResponseCode.ERROR:
					case BillingClient.BillingResponseCode.NETWORK_ERROR:
						Log.e(TAG, "PurchaseItem onProductDetailsResponse: " + responseCode + " " + errorMsg);
						notifyOnEventListener(IAP_PURCHASE_FAIL, items+" errorCode: " + responseCode + " "+errorMsg);
						break;
					case BillingClient.BillingResponseCode.USER_CANCELED:
						Log.i(TAG, "PurchaseItem onProductDetailsResponse: " + responseCode + " " + errorMsg);
						notifyOnEventListener(IAP_PURCHASE_FAIL, items+" errorCode: " + responseCode + " "+errorMsg);
						break;
					default:
						Log.e(TAG, "PurchaseItem onProductDetailsResponse (not expected): " + responseCode + " " + errorMsg);
						notifyOnEventListener(IAP_PURCHASE_FAIL, items+" errorCode: " + responseCode + " "+errorMsg);
						break;
				}
			}
		});
    }
    
	/**
	 * Re-sends IAP_PURCHASE_SUCCESS for owned purchases from the cached inventory. In-app
	 * purchases are re-sent whenever they are PURCHASED, acknowledged or not; subscriptions only
	 * while they are PURCHASED and not yet acknowledged. One retry log and one event go out per
	 * product ID of a purchase, so a purchase with two products gives two events with the same
	 * purchase string.
	 */
	public void RetryItem()
	{
		// Returns early only when both lists are empty or null.
		if((mInApp_InventoryList == null || mInApp_InventoryList.size() == 0) &&
			(mSubs_InventoryList == null || mSubs_InventoryList.size() == 0)) {
			Log.i(TAG,"No purchased item need to retry.");
			return;
		}

		for (Purchase purchase : mInApp_InventoryList) {
			if(purchase != null) {
				for(String sku : purchase.getProducts()) {
					Log.i(TAG,"RetryItem get Purchase ProductID["+sku+"] payload["+purchase.getAccountIdentifiers().getObfuscatedProfileId()+"]");

					if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						XlHttpLog.EventLog_purchase_retry(sku, purchase.getOrderId()
								,purchase.getAccountIdentifiers().getObfuscatedProfileId());

						notifyOnEventListener(IAP_PURCHASE_SUCCESS
								,purchase.toString()
								,purchase.getAccountIdentifiers().getObfuscatedProfileId());
					} else {
						Log.i(TAG, "Purchase is PENDING " + purchase.getPurchaseState());
					}
				}
			}
		}

		for (Purchase purchase : mSubs_InventoryList) {
			if(purchase != null) {
				for(String sku : purchase.getProducts()) {
					Log.i(TAG,"RetryItem get Purchase ProductID["+sku+"] payload["+purchase.getAccountIdentifiers().getObfuscatedProfileId()+"]");

					if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						if(!purchase.isAcknowledged()) {
							XlHttpLog.EventLog_purchase_retry(sku, purchase.getOrderId()
									,purchase.getAccountIdentifiers().getObfuscatedProfileId());

							notifyOnEventListener(IAP_PURCHASE_SUCCESS
									,purchase.toString()
									,purchase.getAccountIdentifiers().getObfuscatedProfileId());
						} else {
							Log.i(TAG, "Subs Purchase is Acknowledged: " + purchase.getPurchaseState() + " isAutoRenew: "+purchase.isAutoRenewing());
						}
					} else {
						Log.i(TAG, "Subs Purchase is PENDING: " + purchase.getPurchaseState());
					}
				}
			}
		}
	}
	
	/**
	 * Consumes a PURCHASED in-app purchase by its token; in any other state it only logs. Nothing
	 * is sent to the listener when the client is not ready.
	 */
	void handleConsumable(final Purchase item) 
	{ 
		Log.i(TAG,"handleConsumable: "+item.getProducts());
		if(!isReady()) {
			Log.e(TAG, "handleConsumable billingClient is not ready.");
			return;
		}

		//將消耗型產品剩餘數量歸零
		if(item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(item.getPurchaseToken())
							.build();
			
			final ConsumeResponseListener listener = new ConsumeResponseListener()
			{
				// On OK the purchase is removed from the in-app list, and IAP_CONSUME_SUCCESS
				// carries its payload. Otherwise IAP_CONSUME_FAIL carries the payload and
				// "[code]message", for example "[6]..." for a generic error.
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					String consumeResponse = "["+billingResult.getResponseCode()+"]"+billingResult.getDebugMessage();
					Log.i(TAG, "onConsumeResponse: " + consumeResponse);

					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						//訂單處理成功後，要刪除 mInApp_InventoryList 裡面對應的內容
						mInApp_InventoryList.remove(item);
						notifyOnEventListener(IAP_CONSUME_SUCCESS, item.getAccountIdentifiers().getObfuscatedProfileId());
						return;
					}

					notifyOnEventListener(IAP_CONSUME_FAIL
							, item.getAccountIdentifiers().getObfuscatedProfileId()
							, consumeResponse);
				}
			};
			m_BillingClient.consumeAsync(consumeParams, listener);
		} 
		else
		{
			Log.i(TAG, "handleConsumable PurchaseState "+item.getPurchaseState()+" is not PURCHASED");
		}

	} 
	
	/**
	 * Acknowledges a PURCHASED subscription that is not yet acknowledged. Subscriptions that are
	 * already acknowledged, or not PURCHASED, only log, so they produce no event.
	 */
	void handleNonConsumable(final Purchase item)
	{
		Log.i(TAG,"handleNonConsumable: "+item.getProducts());
		if(!isReady()) {
			Log.e(TAG, "handleNonConsumable billingClient is not ready.");
			return;
		}

		if(item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if(item.isAcknowledged() == false) {
				AcknowledgePurchaseParams acknowledgePurchaseParams = 
						AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(item.getPurchaseToken())
							.build();
				AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
					// Sends the same success and failure events as the consume path, but removes
					// the purchase from the subscription list.
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						String consumeResponse = "["+billingResult.getResponseCode()+"]"+billingResult.getDebugMessage();
						Log.i(TAG, "onAcknowledgePurchaseResponse: " + consumeResponse);

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							//訂單處理成功後，要刪除 mSubs_InventoryList 裡面對應的內容
							mSubs_InventoryList.remove(item);
							notifyOnEventListener(IAP_CONSUME_SUCCESS, item.getAccountIdentifiers().getObfuscatedProfileId());
							return;
						}
						notifyOnEventListener(IAP_CONSUME_FAIL
								, item.getAccountIdentifiers().getObfuscatedProfileId()
								, consumeResponse);
					}
				};
				m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
			}
			else {
				Log.i(TAG, "handleNonConsumable isAcknowledged");
			}

		} else {
			Log.i(TAG, "handleNonConsumable PurchaseState " + item.getPurchaseState() + " is not PURCHASED");
		}
	}
	
	/**
	 * Looks up the first purchase containing the ID in each list and handles it, consuming in-app
	 * purchases and acknowledging subscriptions. Both lists are searched, so an ID present in both
	 * is handled twice. Removal happens later in the async callbacks, so calling again before they
	 * run finds the same purchase.
	 */
	public void ConsumeItem(final String product_id, String payload)
	{
		Log.i(TAG, "Consume product_id: "+product_id);

		boolean bFoundCheck = false ; 
		for (Iterator<Purchase> it = this.mInApp_InventoryList.iterator(); it.hasNext();) 
		{
			Purchase item =  it.next();
			// contains matches the exact ID anywhere in a purchase's product list, so a
			// multi-product purchase is found by any of its IDs.
			if(item.getProducts().contains(product_id)) {
				bFoundCheck = true;
				handleConsumable(item);
				break;
			}
		}

		for (Iterator<Purchase> it = this.mSubs_InventoryList.iterator(); it.hasNext();)
		{
			Purchase item =  it.next();
			if(item.getProducts().contains(product_id)) {
				bFoundCheck = true;
				handleNonConsumable(item);
				break;
			}
		}

		// Nothing is sent to the listener when the ID is in neither list.
		if(bFoundCheck == false) {
			Log.i(TAG, "No item need to consume");
		}
	}

	/**
	 * True when either list is non-null and non-empty. && binds tighter than ||, so each null
	 * check is paired with its own emptiness check.
	 */
	public boolean HasInventory()
	{
		return (mInApp_InventoryList != null && !mInApp_InventoryList.isEmpty()
				|| mSubs_InventoryList != null && !mSubs_InventoryList.isEmpty());
	}
}
