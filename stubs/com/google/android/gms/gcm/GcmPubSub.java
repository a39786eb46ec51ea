package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the push service's topic subscriptions, which the registry doesn't serve. It checks
 * the token and the topic's form ("/topics/" and a name of letters, digits and -_.~%) and records
 * the subscription on this machine, in the shared preferences named PREFS.
 */
public class GcmPubSub {
    public static final String PREFS = "gcm_pubsub_stand_in";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9\\-_.~%]{1,900}");

    private final SharedPreferences preferences;

    private GcmPubSub(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(registrationToken)) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(preferences.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        preferences.edit().putStringSet(registrationToken, topics).apply();
    }
}
