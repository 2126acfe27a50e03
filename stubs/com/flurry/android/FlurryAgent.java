// Stand-in for Flurry Analytics (a usage reporting service): counts the open sessions per
// context and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FlurryAgent {
    private static final Map<Context, Integer> sessions = new HashMap<>();

    public static synchronized void onStartSession(Context context, String apiKey) {
        Integer open = sessions.get(context);
        sessions.put(context, open == null ? 1 : open + 1);
    }

    public static synchronized void onEndSession(Context context) {
        Integer open = sessions.get(context);
        if (open == null || open <= 1) {
            sessions.remove(context);
        } else {
            sessions.put(context, open - 1);
        }
    }
}
