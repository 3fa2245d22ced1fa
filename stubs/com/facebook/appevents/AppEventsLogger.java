// Stand-in for Facebook's AppEventsLogger (facebook-core): the analytics service isn't reachable here.
// Every logged event is kept in EVENTS, in order, for tests to read: its name and parameters (a
// purchase's currency among them). The value to sum only feeds the real one's reports, so it is not kept.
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
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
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
        EVENTS.add(new Event("fb_mobile_activate_app", null));
    }

    public void logEvent(String eventName) {
        EVENTS.add(new Event(eventName, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new Event(eventName, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(eventName, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle p = parameters == null ? new Bundle() : new Bundle(parameters);
        p.putString("fb_currency", currency.getCurrencyCode());
        EVENTS.add(new Event("fb_mobile_purchase", p));
    }
}
