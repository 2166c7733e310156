// Stand-in for Unity Ads' MetaData: set keeps entries, commit keeps them for all (static) and logs them.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new LinkedHashMap<>();

    private final Map<String, Object> entries = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
        Log.i("MetaData", "commit " + entries);
    }
}
