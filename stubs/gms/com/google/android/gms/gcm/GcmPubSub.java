package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play services' GcmPubSub, for running the app under Robolectric: subscribe
 * records the topic; getSubscribedTopics() lets a run or test read them.
 */
public class GcmPubSub {

    private static final GcmPubSub sInstance = new GcmPubSub();
    private static final Set<String> sTopics = new LinkedHashSet<String>();

    public static GcmPubSub getInstance(Context context) {
        return sInstance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        synchronized (sTopics) {
            sTopics.add(topic);
        }
    }

    public static List<String> getSubscribedTopics() {
        synchronized (sTopics) {
            return new ArrayList<String>(sTopics);
        }
    }
}
