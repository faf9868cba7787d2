// Stand-in for Evernote android-job's PersistableBundleCompat: the String extras a JobRequest carries to its Job.
package com.evernote.android.job.util.support;

import java.util.HashMap;
import java.util.Map;

public final class PersistableBundleCompat {

    private final Map<String, String> values = new HashMap<>();

    public PersistableBundleCompat() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
