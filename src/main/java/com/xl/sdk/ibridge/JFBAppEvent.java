/*
 * Wraps the Facebook AppEventsLogger in static helpers that turn game events into named app events
 * with parameter Bundles. Init must run first, because every method here returns early while m_kAC
 * is null. Init leaves m_kAC null when the configured app ID matches the package name, which turns
 * the whole class into a no-op. FBEvent converts a JSONObject into a Bundle, and most fixed-name
 * helpers build a Bundle and go through logEvent. The checkout, purchase and spent-credits helpers
 * call the logger directly so they can pass a numeric value.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.xl.sdk.XlUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class JFBAppEvent {

    final static String TAG = "JFBAppEvent";

    /**
     * Serves as the enabled flag. It is set only after the app ID check in Init passes, and every
     * public method tests it before touching m_Eventlogger.
     */
    private static Activity m_kAC;
    /**
     * Stays null until Init gets past the app ID check, so it must only be read behind the m_kAC
     * guard.
     */
    public static AppEventsLogger m_Eventlogger;

    public static void Init(Activity pAC)
    {
        String m_FBID = XlUtil.getStringMetaData(pAC,"com.facebook.sdk.ApplicationId");
        // When the metadata value is the package name itself, Init returns before anything is
        // assigned, so all later calls do nothing.
        if(m_FBID.contentEquals(pAC.getPackageName()))
        {
            Log.i(TAG,"FBAppEvent Disable!");
            return;
        }
        m_kAC = pAC;
        // The logger is created before activateApp, so it exists by the time any helper passes the
        // m_kAC guard.
        m_Eventlogger = AppEventsLogger.newLogger(pAC);
        AppEventsLogger.activateApp(pAC.getApplication());
    }

    /**
     * Copies only String, Integer, Long, Float and Double values into the Bundle; booleans, nested
     * objects, arrays and JSON nulls are skipped silently. For example,
     * {"lv":3,"name":"a","ok":true} gives a Bundle with lv=3 and name="a", and ok is dropped.
     */
    public static void FBEvent(String event_name,JSONObject json){
        if(m_kAC == null) return;
        if(json == null) return;
        Bundle parm = new Bundle();
        Iterator<String> it = json.keys();
        while(it.hasNext()){
            // The try sits inside the loop, so a failure on one key is printed and the remaining
            // keys are still copied.
            try{
                String key = it.next();
                Object t = json.get(key);
                if(t instanceof String)
                    parm.putString(key,(String)t);
                else if(t instanceof Integer)
                    parm.putInt(key,(Integer)t);
                else if(t instanceof Long)
                    parm.putLong(key,(Long)t);
                else if(t instanceof Float)
                    parm.putFloat(key,(Float)t);
                else if(t instanceof Double)
                    parm.putDouble(key,(Double)t);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // An empty Bundle, from {} or from input where no value had a supported type, is logged as
        // a bare event name without parameters.
        if(parm.isEmpty())
        {
            m_Eventlogger.logEvent(event_name);
        }else
            m_Eventlogger.logEvent(event_name,parm);
        Log.i(TAG,String.format("FBEvent: %s json: %s",event_name,parm.toString()));
    }

    /**
     * The numeric ID becomes the event name as a string; for example, 1001 is logged as event
     * "1001".
     */
    public static void FBEvent(int json_ContentID,JSONObject json){
        FBEvent(Integer.toString(json_ContentID),json);
    }

    /**
     * Passes the Bundle through unchanged. A null Bundle logs only the event name, so the helpers
     * below pass null for parameterless events.
     */
    public static void logEvent(final String eventName, final Bundle parameters) {
        if(m_kAC == null) return;

        if(parameters != null) {
            m_Eventlogger.logEvent(eventName,parameters);
            Log.i(TAG,String.format("FBEvent: %s parm: %s",eventName,parameters.toString()));
        }else {
            m_Eventlogger.logEvent(eventName);
            Log.i(TAG,String.format("FBEvent: %s parm: null",eventName));
        }
    }

    public static void logEvent(int eventID, final Bundle parameters) {
        logEvent(Integer.toString(eventID),parameters);
    }

    public static void FBEventPatchStart(){
        if(m_kAC == null) return;
        logEvent("patch_start",null);
    }

    public static void FBEventPatchEnd(){
        if(m_kAC == null) return;
        logEvent("patch_end",null);
    }

    public static void FBEventTouchStart(){
        if(m_kAC == null) return;
        logEvent("tap_to_start",null);
    }

    public static void FBEventAchievedLevel(String level){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_level",level);
        logEvent("fb_mobile_level_achieved",parm);
    }

    public static void FBEventAccountMakeTry(String method){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_registration_method",method);
        logEvent("fb_mobile_try_registration",parm);
    }

    public static void FBEventAccountMakeOk(String method){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_registration_method",method);
        logEvent("fb_mobile_complete_registration",parm);
    }
    
    public static void FBEventCharacterMakeTry(){
        if(m_kAC == null) return;
        logEvent("fb_mobile_character_make_try",null);
    }

    public static void FBEventCharacterMakeOk(String raceID){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("RaceID",raceID);
        logEvent("fb_mobile_character_make_ok",parm);
    }
    
    public static void FBEventBeginTutorial(String contentID){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_content_id",contentID);
        logEvent("fb_mobile_tutorial_begin",parm);
    }

    public static void FBEventCompletedTutorial(String contentID){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_content_id",contentID);
        logEvent("fb_mobile_tutorial_completion",parm);
    }

    public static void FBEventContentView(){
        if(m_kAC == null) return;
        logEvent("fb_mobile_content_view",null);
    }

    /**
     * The float is passed as the event's value to sum. fb_num_items and fb_payment_info_available
     * are both fixed at 1.
     */
    public static void FBEventInitiatedCheckOut(float value,String contentID,String currency){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_content_type","IAP");
        parm.putString("fb_content_id",contentID);
        parm.putString("fb_currency",currency);
        parm.putLong("fb_num_items",1);
        parm.putLong("fb_payment_info_available",1);
        m_Eventlogger.logEvent("fb_mobile_initiated_checkout",value,parm);
        Log.i(TAG,String.format("FBEvent: %s price: %f parm: %s","fb_mobile_initiated_checkout",value,parm.toString()));
    }

    public static void FBEventPaymentInfo(){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putLong("fb_success",1);
        logEvent("fb_mobile_add_payment_info",parm);
    }

    public static void FBEventPurchased(float value,String contentID,String currency){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_content_type","IAP");
        parm.putString("fb_content_id",contentID);
        parm.putString("fb_currency",currency);
        parm.putLong("fb_num_items",1);
        // Currency.getInstance accepts only ISO 4217 codes and throws IllegalArgumentException for
        // others, and nothing here catches it. BigDecimal.valueOf widens the float to double
        // first, so 0.99f arrives as 0.9900000095367432.
        m_Eventlogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency),parm);
        Log.i(TAG,String.format("FBEvent: %s price: %f parm: %s","fb_mobile_purchase",value,parm.toString()));
    }

    public static void FBEventSpentCredits(int value,String type,String contentID){
        if(m_kAC == null) return;
        Bundle parm = new Bundle();
        parm.putString("fb_content_type",type);
        parm.putString("fb_content_id",contentID);
        // The int count is widened to double and becomes the event's value to sum, with the given
        // type and content ID as parameters.
        m_Eventlogger.logEvent("fb_mobile_spent_credits",value,parm);
        Log.i(TAG,String.format("FBEvent: %s gem: %d parm: %s","fb_mobile_spent_credits",value,parm.toString()));
    }
}
