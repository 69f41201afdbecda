// Stand-in for AppsFlyer's Android SDK (com.appsflyer, ad attribution): the served SDK reports to
// AppsFlyer's servers; this one keeps the dev key, the start and every logged event in memory,
// readable by tests.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private boolean mDebugLog;
    private boolean mStarted;
    private final List<LoggedEvent> mEvents = new ArrayList<LoggedEvent>();

    /** One logEvent call: the event name and a copy of its values. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    public void start(Context context) {
        // This never calls the conversion listener; the SDK reports conversion data to it after
        // start.
        mStarted = true;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> values) {
        mEvents.add(new LoggedEvent(eventName, values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values)));
    }

    public String getDevKey() {
        return mDevKey;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(mEvents);
    }

    public synchronized void clearLoggedEvents() {
        mEvents.clear();
    }
}
