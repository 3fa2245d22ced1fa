/*
 * Keeps a wallet simulation on the device, held in static state shared by every call: the Activity
 * and client id from Init, and an optional Java callback. The address and one decimal balance per
 * address live in one private preferences store. Each public call builds a JSON reply and hands it
 * to OnCallback, which posts it to the main thread. Init has to run first, because the store is
 * reached through the saved Activity; until then every call answers with result 0.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Wemix is an outside wallet service that isn't here, so its work is done plainly on the device:
 * login hands out a wallet address kept in this app's preferences, signed transfers are hashed and
 * booked in a local ledger, balances are read from that ledger and no NFTs are held. Every answer
 * reaches the game as an XLSDK_WEMIX_* event through the Java callback given to Init, or through
 * JXLSDKMgr.OtherEventsCB when there is none, on the main thread.
 */
public class WemixSDK {
    final static String TAG = "WemixSDK";

    static final String WEMIX_EVENT_INIT = "XLSDK_WEMIX_INIT";
    static final String WEMIX_EVENT_LOGIN = "XLSDK_WEMIX_LOGIN";
    static final String WEMIX_EVENT_BALANCE = "XLSDK_WEMIX_BALANCE";
    static final String WEMIX_EVENT_SIGNTX = "XLSDK_WEMIX_SIGNTX";
    static final String WEMIX_EVENT_NFTS = "XLSDK_WEMIX_NFTS";

    public interface IWemixSDKCallBack {
        void WemixSDKCallback(final String event, final String message);
    }

    static final String STORE_NAME = "xl_Wemix_Prefs";
    static final String STORE_KEY_ADDRESS = "address";

    static Activity m_AC;
    static String m_kClientId = "";
    static IWemixSDKCallBack m_JavaCallBack;

    /**
     * The callback is stored before delegating so that the INIT event itself reaches it. The
     * two-argument Init leaves any earlier callback in place.
     */
    public static void Init(Activity _AC, String kClientId, IWemixSDKCallBack CallBack) {
        m_JavaCallBack = CallBack;
        Init(_AC, kClientId);
    }

    public static void Init(Activity _AC, String kClientId) {
        Log.i(TAG, "Init clientId: " + kClientId);
        m_AC = _AC;
        // A null id becomes "", so "null" never ends up in the client id or in the seed for the
        // address.
        m_kClientId = (kClientId == null) ? "" : kClientId;
        JSONObject json = new JSONObject();
        // Result only reflects whether an Activity was given. The INIT event is sent either way.
        put(json, "result", (_AC != null) ? 1 : 0);
        put(json, "clientid", m_kClientId);
        OnCallback(WEMIX_EVENT_INIT, json.toString());
    }

    /**
     * The address is made on the first login and kept, so the same person gets the same wallet.
     */
    public static void LoginWithUserInfo() {
        JSONObject json = new JSONObject();
        if (m_AC == null) {
            put(json, "result", 0);
            put(json, "error", "not initialized");
            OnCallback(WEMIX_EVENT_LOGIN, json.toString());
            return;
        }
        SharedPreferences prefs = getPrefs();
        String kAddress = prefs.getString(STORE_KEY_ADDRESS, "");
        if (kAddress.isEmpty()) {
            // SHA-256 over the client id plus a random UUID gives 64 hex characters; the first 40
            // with "0x" in front make a 42-character address. Because the seed is random, clearing
            // the store gives a new address.
            kAddress = "0x" + sha256Hex(m_kClientId + UUID.randomUUID()).substring(0, 40);
            prefs.edit().putString(STORE_KEY_ADDRESS, kAddress).apply();
        }
        put(json, "result", 1);
        put(json, "clientid", m_kClientId);
        put(json, "address", kAddress);
        OnCallback(WEMIX_EVENT_LOGIN, json.toString());
    }

    public static void GetBalance(String kContract, String kAddress, String kUserData) {
        JSONObject json = new JSONObject();
        // Before Init the reply is result 0 with balance "0", and the store is never touched.
        put(json, "result", (m_AC != null) ? 1 : 0);
        put(json, "contract", kContract);
        put(json, "address", kAddress);
        put(json, "balance", (m_AC != null) ? getBalance(kAddress).toString() : "0");
        put(json, "userdata", kUserData);
        OnCallback(WEMIX_EVENT_BALANCE, json.toString());
    }

    /**
     * Books value (decimal or 0x hex) from "from" to "to" and answers the transaction hash.
     */
    public static void SignTxPrepare(String kTo, String kFrom, String kValue, String kData, String kNonce, String kGasLimit) {
        JSONObject json = new JSONObject();
        if (m_AC == null) {
            put(json, "result", 0);
            put(json, "error", "not initialized");
            OnCallback(WEMIX_EVENT_SIGNTX, json.toString());
            return;
        }
        // Empty text and a bare "0x" count as zero; null means the text could not be parsed.
        BigInteger value = parseAmount(kValue);
        if (value == null) {
            put(json, "result", 0);
            put(json, "error", "bad amount");
            OnCallback(WEMIX_EVENT_SIGNTX, json.toString());
            return;
        }
        // apply() updates the in-memory preferences at once, so the second read sees the debit.
        // When from equals to, the amount is subtracted and added back to the same entry, and the
        // balance is unchanged.
        setBalance(kFrom, getBalance(kFrom).subtract(value));
        setBalance(kTo, getBalance(kTo).add(value));

        // The hash uses the raw strings, so "0x10" and "16" give different hashes for the same
        // amount. Repeating identical arguments repeats the hash.
        String kTxHash = "0x" + sha256Hex(kTo + "|" + kFrom + "|" + kValue + "|" + kData + "|" + kNonce + "|" + kGasLimit);
        put(json, "result", 1);
        put(json, "txhash", kTxHash);
        put(json, "to", kTo);
        put(json, "from", kFrom);
        // Echoed in decimal, so "0x10" comes back as "16".
        put(json, "value", value.toString());
        put(json, "nonce", kNonce);
        OnCallback(WEMIX_EVENT_SIGNTX, json.toString());
    }

    public static void queryNFTs(String kAddress, String kContract, String kUserData) {
        JSONObject json = new JSONObject();
        put(json, "result", (m_AC != null) ? 1 : 0);
        put(json, "address", kAddress);
        put(json, "contract", kContract);
        put(json, "nfts", new JSONArray());
        put(json, "userdata", kUserData);
        OnCallback(WEMIX_EVENT_NFTS, json.toString());
    }

    static void OnCallback(final String event, final String message) {
        Log.i(TAG, event + ": " + message);
        // Posted even from the main thread, so the event always arrives after the caller returns.
        // The callback is read when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_JavaCallBack != null)
                    m_JavaCallBack.WemixSDKCallback(event, message);
                else
                    JXLSDKMgr.OtherEventsCB(event, message);
            }
        });
    }

    static SharedPreferences getPrefs() {
        // Callers must check m_AC first; this needs it set.
        return m_AC.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The local ledger: one amount per address, starting at 0.
     */
    static BigInteger getBalance(String kAddress) {
        String kValue = getPrefs().getString("balance:" + kAddress, "0");
        // Entries are written only by setBalance, as decimal text; an address never written reads
        // "0".
        return new BigInteger(kValue);
    }

    static void setBalance(String kAddress, BigInteger value) {
        getPrefs().edit().putString("balance:" + kAddress, value.toString()).apply();
    }

    static BigInteger parseAmount(String kValue) {
        try {
            if (kValue == null || kValue.isEmpty() || kValue.equalsIgnoreCase("0x")) return BigInteger.ZERO;
            // The prefix is stripped and the rest read as base 16: "0xff" gives 255.
            if (kValue.startsWith("0x") || kValue.startsWith("0X")) return new BigInteger(kValue.substring(2), 16);
            return new BigInteger(kValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad amount: " + kValue);
            return null;
        }
    }

    static String sha256Hex(String kText) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(kText.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Every byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            // Null is stored as "", so keys such as userdata are always present in the reply.
            json.put(key, value == null ? "" : value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
