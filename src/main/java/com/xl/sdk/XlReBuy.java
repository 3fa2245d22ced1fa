/*
 * Screen that lists the user's unfinished purchase orders fetched from the server and lets each
 * one be bought again through Google in-app billing. A tap either starts a fresh purchase, using
 * the server order id as the payload, or retries an item already held in inventory. When the
 * billing handler reports success, the receipt is posted to the server for checking. On an
 * accepted status the item is consumed, and in every case the list is reloaded. m_nNowBuyPos links
 * the tapped row to the later success callback. The activity closes itself when the server reports
 * zero orders or the list response cannot be parsed.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xl.sdk.ibridge.IAPHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlReBuy extends Activity
{
    final String TAG = "XlReBuy";
    Activity mThisActivity;
    View mView;
    
    /**
     * Row index of the last tap. The purchase-success event reads it to find that row's server
     * order id. It indexes m_kList as it stood at tap time.
     */
    int m_nNowBuyPos;
    
    /**
     * Stays null when Google Play services are missing; the lifecycle forwards check for that.
     */
    IAPHandler m_kIAPHandler;
    
    private RecyclerView m_kRecyclerView;
    ArrayList<BillingItem> m_kList = new ArrayList<BillingItem>();
    RecyclerViewAdapter m_kAdapter = new RecyclerViewAdapter();
    
    /**
     * One pending order row: server order id, display name and the store product id to purchase.
     */
    class BillingItem
    {
        public String orderid;
        public String name;
        public String product_id;

        BillingItem(String order ,String name, String product)
        {
            this.orderid = order;
            this.name = name;
            this.product_id = product;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Resources are looked up by name at runtime, so the layout and ids must exist in the host
        // app's package.
        int nIdx = XlUtil.GetResourseIdByName(this, "layout", "x_rebuy");

        mView = getLayoutInflater().inflate( nIdx, null);
        setContentView(mView);
        
        mThisActivity = this;
        
        m_kRecyclerView = (RecyclerView)findViewById(XlUtil.GetResourseIdByName(this, "id", "xl_rebuy_list"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        m_kRecyclerView.setLayoutManager(layoutManager);
        // Starts an asynchronous fetch before the adapter is attached; the result fills m_kList
        // and calls notifyDataSetChanged later.
        getBillingItemList();
        m_kRecyclerView.setAdapter(m_kAdapter);
        
        if(XlUtil.hasGooglePlayServices(mThisActivity))
        {
            //google iap
            m_kIAPHandler = new IAPHandler(mThisActivity, 1);
            
            m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener()
            {
                @Override
                public void onEventCall(int nType, int nMsg, String... arg)
                    {
                        if(nType == 1) // billing
                        {
                            if(nMsg == 1) // purchase fail
                            {
                                // Posted to the UI thread because this branch builds and shows a
                                // dialog.
                                mThisActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // A message containing "-1005" is only logged, with no
                                            // dialog shown to the user.
                                            if(arg[0].contains("-1005"))
                                                Log.i(TAG, "IAP_PURCHASE_FAIL user cancel.");
                                            else
                                            {
                                                String strMsg = arg[0];
                                                // For a "-1002" message, a localized explanation is
                                                // appended when that string resource exists. If the
                                                // lookup returns 0, only the two line breaks are
                                                // added.
                                                if(strMsg.contains("-1002") == true)
                                                {
                                                    String kExp = "";
                                                    int nIdx = XlUtil.GetResourseIdByName(mThisActivity, "string", "x_google_iap_1002_msg");
                                                    if(nIdx != 0)
                                                        kExp = mThisActivity.getResources().getString(nIdx);
                                                    strMsg += "\n\n";
                                                    strMsg += kExp;
                                                }
                                                XlUtil.GetDialog(mThisActivity, "IAP Info", strMsg)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) { }
                                                    }).show();
                                            }
                                        }
                                        
                                    });
                            }
                            else if(nMsg == 2) // purchase success
                            {
                                // For a success event, arg[0] carries the receipt and arg[1] the
                                // payload.
                                String kReceipt = arg[0];
                                String kPayload = arg[1];
                                
                                OnReIAPPayCheck(getListData(m_nNowBuyPos).orderid, kReceipt, kPayload);
                            }
                            else if(nMsg == 3) // consume fail
                            {
                                Log.i(TAG, "IAP_CONSUME_FAIL");
                            }
                            else if(nMsg == 4) // consume success
                            {
                                Log.i(TAG, "IAP_CONSUME_SUCCESS");
                            }
                            else if(nMsg == 5) // query inventory finish
                            {
                                Log.i(TAG, "IAP_QUERY_INVENTORY_FINISH");
                                // After the inventory query finishes, details are requested for
                                // the SKU list held by XlAccountAPI.
                                m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
                            }
                        }
                    }
            });
        }
    }
    
    @Override
    protected void onResume()
    {
        Log.i(TAG, "onResume");
        super.onResume();
        // Lifecycle events are forwarded only when a billing handler was created.
        if(m_kIAPHandler != null)
            m_kIAPHandler.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if(m_kIAPHandler != null)
            m_kIAPHandler.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult! requestCode:"+requestCode+" resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
/** billing list start */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
    {
        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Each row is inflated from the x_rebuy_card layout, with the RecyclerView as parent
            // but not attached yet.
            View view = LayoutInflater.from(mThisActivity).inflate(XlUtil.GetResourseIdByName(mThisActivity, "layout", "x_rebuy_card"), parent, false);
            RecyclerViewAdapter.ViewHolder viewHolder = new RecyclerViewAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, final int position)
        {
            // position is captured as final, so the click handler records the row index that was
            // bound at this time.
            final BillingItem data = getListData(position); 
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_nNowBuyPos = position;
                    // Without held inventory, a new purchase starts for the row's product, with
                    // its order id as payload and type 0. Otherwise the handler retries the
                    // pending item and the row data is not used.
                    if(m_kIAPHandler.HasInventory() == false)
                    {
                        REIAP_OrderStart(data.product_id, data.orderid, 0);
                    }
                    else
                    {
                        m_kIAPHandler.RetryItem();
                    }
                }
            });
            holder.item_order_id.setText(data.orderid);
            holder.item_name.setText(data.name);
        }

        @Override
        public int getItemCount()
        {
            return m_kList.size();
        }
        
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView item_order_id;
            public TextView item_name;

            public ViewHolder(View itemView)
            {
                super(itemView);
                this.item_order_id = itemView.findViewById(XlUtil.GetResourseIdByName(mThisActivity, "id", "item_order_id"));
                this.item_name = itemView.findViewById(XlUtil.GetResourseIdByName(mThisActivity, "id", "item_name"));
            }
        }
    }
    
    /**
     * Throws IndexOutOfBoundsException if idx is outside the current list.
     */
    BillingItem getListData(int idx)
    {
        return m_kList.get(idx);
    }

    /**
     * Removes the row from the list, then tells the adapter that the row went away and that later
     * positions shifted.
     */
    void removeItem(int idx) {
        Log.i(TAG, String.format("removeItem: %d name: %s", idx, getListData(idx).name));
        m_kList.remove(idx);
        m_kRecyclerView.removeViewAt(idx);
        m_kAdapter.notifyItemRemoved(idx);
        m_kAdapter.notifyItemRangeChanged(idx, m_kList.size());
    }

    /**
     * Builds the list URL for the current user and fetches it asynchronously. The JSON reply must
     * hold "nums", a count string, and "items", an array of orders.
     */
    void getBillingItemList()
    {
        HashMap<String, String> kUrlArgMap = new HashMap<>();
        XlAccountAPI.MakeArg(kUrlArgMap, 9, XlAccountAPI.GetUserID());
        String kUrl = XlAccountAPI.MakeURL(13, kUrlArgMap);
        if(XlUtil.DEBUG_LOG) Log.i(TAG, kUrl);
        XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result)
            {
                // Cleared first, so a failed parse leaves an empty list rather than stale rows.
                m_kList.clear();
                if(XlUtil.DEBUG_LOG) Log.i(TAG, "Result: " + result);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String kNums = jsonResult.getString("nums");
                    // A count of "0" closes the screen, since there is nothing to buy again.
                    if(kNums.contentEquals("0")) {
                        finish();
                        return;
                    }
                    TextView tvNums = mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity, "id", "xl_rebuy_nums"));
                    // The count string is formatted into the x_rebuy_item_nums string resource;
                    // for "3" the resource's placeholder receives "3".
                    int nIdx = XlUtil.GetResourseIdByName(mThisActivity, getPackageName(), "string", "x_rebuy_item_nums");
                    String kMsg = getString(nIdx, kNums);
                    tvNums.setText(kMsg);

                    JSONArray jArray = jsonResult.getJSONArray("items");
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject ix = (JSONObject) jArray.get(i);
                        // Each item must carry orderid, name and product_id. A missing key throws,
                        // which lands in the catch block and closes the activity.
                        m_kList.add(new BillingItem(ix.getString("orderid"), ix.getString("name"), ix.getString("product_id")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                // Runs even after finish(), so the adapter always sees the cleared or refilled
                // list.
                m_kAdapter.notifyDataSetChanged();
            }
        });
        task.execute(kUrl);
    }
    
/** billing list end */


/** library start */
    boolean REIAP_OrderStart(String kPid, String kOid, int nType)
    {
        if(mThisActivity == null) return false;
        if(m_kIAPHandler == null) return false;
        
        if( m_kIAPHandler.bHasGoogleAccount) {
            Log.i(TAG, String.format("REIAP_OrderStart product: %s payload: %s type: %d", kPid, kOid, nType));
            m_kIAPHandler.PurchaseItem(kPid, kOid, nType);
        } else
        {
            Log.i(TAG, "Check Google Account first!");
            return false;
        }
    return true;
    }

    /**
     * Consumes the purchased product so it can be bought again; it does nothing if the handler was
     * never created.
     */
    void REIAP_OrderFinish(String kPid, String kOid)
    {
        if(mThisActivity == null) return;
        if(m_kIAPHandler == null) return;
        
        Log.i(TAG, String.format("REIAP_OrderFinish product: %s payload: %s", kPid, kOid));
        m_kIAPHandler.ConsumeItem(kPid, kOid);
    }

    /**
     * Posts the Google receipt together with account, character and order fields to the API URL
     * for verification. It then consumes or reports an error based on the reply, and reloads the
     * list.
     */
    void OnReIAPPayCheck(String kOrderId, String kReceipt, String kPayload)
    {
        if(mThisActivity == null) return;

        String kUrl = XlAccountAPI.GetAPIUrl();
        Log.i(TAG, "OnReIAPPayCheck url: " + kUrl);

        String purchaseToken = "";
        String product_id = "";
        String orderId = "";
        // An empty receipt skips parsing, so productId, purchaseToken and orderId are sent as
        // empty strings.
        if(kReceipt.length() != 0)
        {
            // keep only the JSON part of the receipt
            kReceipt = kReceipt.substring(kReceipt.indexOf('{'));
            try {
                JSONObject jResult = new JSONObject(kReceipt);
                product_id = jResult.getString("productId");
                purchaseToken = jResult.getString("purchaseToken");
                orderId = jResult.getString("orderId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> kUrlArgMap = new HashMap<>();
        XlAccountAPI.MakeArg(kUrlArgMap, 13, "google");
        XlAccountAPI.MakeArg(kUrlArgMap, 0, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(kUrlArgMap, 11, XlAccountAPI.GetCharid());
        XlAccountAPI.MakeArg(kUrlArgMap, 10, XlAccountAPI.GetWorldid());
        XlAccountAPI.MakeArg(kUrlArgMap, 14, XlAccountAPI.GetCharLevel());
        XlAccountAPI.MakeArg(kUrlArgMap, 15, XlUtil.getTimeStamp());
        XlAccountAPI.MakeArg(kUrlArgMap, 16, product_id);
        XlAccountAPI.MakeArg(kUrlArgMap, 17, mThisActivity.getPackageName());

        // The remaining fields are appended as name=value pairs after the content built from the
        // argument map.
        String postContent = XlAccountAPI.MakeURLContent(14, kUrlArgMap) + "&orderId=";
        postContent += orderId;
        postContent += ("&orderId_org="+kOrderId);
        // The order key comes from the shared XlWebPayData instance, not from this screen's state.
        String kOrderKey = XlWebPayData.getInst().m_xlOrderKey;
        postContent += ("&order_key="+kOrderKey);
        postContent += ("&payload="+kPayload);
        postContent += ("&purchaseToken="+purchaseToken);
        postContent += ("&receipt=" + kReceipt);
        if(XlUtil.DEBUG_LOG) Log.i(TAG, "OnReIAPPayCheck postContent: "+postContent);

        XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
        {
            @Override
            public void onCompleted(String result)
            {
                Log.i(TAG, "OnReIAPPayCheck Result: " + result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    String kMsg = jResult.getString("status");
                    String kPid = jResult.getString("product_id");
                    String kOid = jResult.getString("payload");
                    // Only status "1" or "-2" triggers a consume, using the product and payload
                    // echoed by the server. Any other status, or a reply missing a key, shows the
                    // generic error dialog.
                    if(kMsg.contentEquals("1") || kMsg.contentEquals("-2"))
                    {
                        Log.d(TAG, String.format("pay_check result:%s consume product: %s payload: %s", kMsg, kPid, kOid));
                        REIAP_OrderFinish(kPid, kOid);
                    }
                    else
                    {
                        Log.i(TAG, "REIAP pay_check fail: " + result);
                        ShowREIAPErrorMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowREIAPErrorMsg();
                }
                // The list is refetched after every reply, so a row the server no longer lists
                // drops out. Later taps then index the new list.
                getBillingItemList();
            }
        });
        task.execute(kUrl, postContent);
    }

    void ShowREIAPErrorMsg()
    {
        // The message text comes from the x_rescode_err_11076 string resource, shown with an empty
        // title.
        int nID = XlUtil.GetResourseIdByName(mThisActivity, "string", "x_rescode_err_11076");
        String kMsg = mThisActivity.getResources().getString(nID);
        XlUtil.GetDialog(mThisActivity, "", kMsg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            }).show();
    }
/** library end */
}
