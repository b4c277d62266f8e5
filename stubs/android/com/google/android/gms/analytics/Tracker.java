// Stand-in for Google Analytics' Tracker: keeps every hit sent in a list a test can read; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> record = new LinkedHashMap<String, String>(params);
        record.putAll(hit);
        sent.add(record);
    }

    public List<Map<String, String>> getSent() { return sent; }
}
