// Stand-in for Facebook's AppEventsLogger (facebook-core): the analytics service isn't reachable here.
// Every logged event is kept in EVENTS, in order, for tests to read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        EVENTS.add(new Event("fb_mobile_activate_app", null, null));
    }

    public void logEvent(String eventName) {
        EVENTS.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle p = parameters == null ? new Bundle() : new Bundle(parameters);
        p.putString("fb_currency", currency.getCurrencyCode());
        EVENTS.add(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), p));
    }
}
