package com.xl.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * Builds wallet page URLs from a base URL and opens them in the SDK web view. Every call does
 * nothing while the base URL is empty.
 */
public class XlBlockChain {
    private static XlBlockChain m_Inst;
    private static Activity m_MainAC;
    private String m_WalletUrl = "";
    private static String TAG = "XlBlockChain";
    public XlBlockChain(Activity ac)
    {
        m_MainAC = ac;
        // The base URL comes from the string resource xlwallet_url. Without that resource it stays
        // empty until SetWalletUrl is called.
        int stringId = XlUtil.GetResourseIdByName(ac, "string", "xlwallet_url");
        if (0 != stringId)
        {
            m_WalletUrl = m_MainAC.getResources().getString(stringId);
        }

    }
    /**
     * ac is used only on the first call. Later calls return the existing instance, whatever
     * Activity is passed.
     */
    public static XlBlockChain getInstance(Activity ac)
    {
        if (null == m_Inst)
        {
            m_Inst = new XlBlockChain(ac);
        }
        return m_Inst;
    }

    /**
     * 设置请求钱包 URL
     * @param Url 服务器Url
     */
    public void SetWalletUrl(String Url){
        // Url must not be null. An empty string is ignored and the previous value is kept.
        if (!Url.isEmpty()) {
            m_WalletUrl = Url;
            Log.i(TAG, "SetWalletUrl " + m_WalletUrl);
        }
    }

    /**
     * 获取钱包信息
     * @param chainId 链 id
     * @param contract 智能合约地址
     * @param appid 应用 id
     * @param server 区服
     * @param charid 角色 id
     */
    public void Info(
            String chainId,    //链 id
            String  contract,   //智能合约地址
            String  appid,      //应用 id
            String  server,     //区服
            String  charid){    //角色 id
        if (m_WalletUrl.isEmpty())
        {
            Log.i(TAG, "xlwallet_url notfound please check strings.xml");
            return;
        }

        // Uri.Builder percent-encodes path segments and query values. The result is the base
        // followed by /wallet/info?appid=1&os=android&server=2&charid=3&chainid=...&contract=...
        Uri.Builder builder = Uri.parse(m_WalletUrl).buildUpon();
        builder.appendPath("wallet");
        builder.appendPath("info");

        builder.appendQueryParameter("appid", appid);         //应用 id
        builder.appendQueryParameter("os", "android");        //操作系统
        builder.appendQueryParameter("server", server);      //区服
        builder.appendQueryParameter("charid", charid);      //角色 id

        builder.appendQueryParameter("chainid", chainId);
        builder.appendQueryParameter("contract", contract);

        JXLSDKMgr.OpenWebView(builder.build().toString());
    }

    /**
     * 链转账
     * @param chainId 链 id
     * @param walletAddr 钱包地址
     * @param contract 代币合约
     * @param tokenQty 代币数量
     * @param coinType 主币种类型
     * @param coinQty 主币数量
     * @param hash 哈希
     * @param appid 应用 id
     * @param server 区服
     * @param charid 角色 id
     */
    public void Transfer(
            String chainId,    //链 id
            String  walletAddr, //钱包地址
            String  contract,   //代币合约
            String  tokenQty,    //代币数量
            String  coinType,   //主币种类型
            String  coinQty,   //主币数量
            String  hash,   //哈希
            String  appid,      //应用 id
            String  server,     //区服
            String  charid){    //角色 id
        if (m_WalletUrl.isEmpty()){
            Log.i(TAG, "xlwallet_url notfound please check strings.xml");
            return;
        }

        Uri.Builder builder = Uri.parse(m_WalletUrl).buildUpon();
        builder.appendPath("wallet");
        builder.appendPath("transfer");

        builder.appendQueryParameter("appid", appid);         //应用 id
        builder.appendQueryParameter("os", "android");        //操作系统
        builder.appendQueryParameter("server", server);      //区服
        builder.appendQueryParameter("charid", charid);      //角色 id

        builder.appendQueryParameter("chainid", chainId);   //链 id
        builder.appendQueryParameter("contract", contract);  //智能合约地址

        // Sends the saved SDK language, read from the Activity given when the instance was first
        // created.
        builder.appendQueryParameter("lang", XlUtil.loadLanguage(m_MainAC));   //语言
        builder.appendQueryParameter("mode", "1");   //模式

        builder.appendQueryParameter("wallet_addr", walletAddr);  //钱包地址
        builder.appendQueryParameter("token_qty", tokenQty);  //代币数量
        builder.appendQueryParameter("coin_type", coinType); //主币种类型
        builder.appendQueryParameter("coin_qty", coinQty);  //主币数量
        builder.appendQueryParameter("hash", hash);        //哈希

        JXLSDKMgr.OpenWebView(builder.build().toString());
    }

    /**
     * Opens the wallet sign page for unsignString. It returns at once, and no signature comes back
     * through this method.
     */
    public void Sign(
            String chainId,    //链 id
            String  contract,   //智能合约地址
            String unsignString,
            String  appid,      //应用 id
            String  server,     //区服
            String  charid){    //角色 id
        if (m_WalletUrl.isEmpty()){
            Log.i(TAG, "xlwallet_url notfound please check strings.xml");
            return;
        }

        Uri.Builder builder = Uri.parse(m_WalletUrl).buildUpon();
        builder.appendPath("wallet");
        builder.appendPath("sign");
        builder.appendQueryParameter("appid", appid);         //应用 id
        builder.appendQueryParameter("os", "android");        //操作系统
        builder.appendQueryParameter("server", server);      //区服
        builder.appendQueryParameter("charid", charid);      //角色 id

        builder.appendQueryParameter("chainid", chainId);
        builder.appendQueryParameter("contract", contract);
        // The value is encoded as a query parameter, so the text may contain any characters,
        // including '&' and '='.
        builder.appendQueryParameter("string", unsignString);  //待签名字符串
        JXLSDKMgr.OpenWebView(builder.build().toString());
    }
}
