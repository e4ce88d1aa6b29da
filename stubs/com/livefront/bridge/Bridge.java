// Stand-in for livefront Bridge (com.livefront.bridge), not served. Keeps each object's state in memory,
// keyed by a UUID written into the outState bundle, so that big state stays out of the system bundle.
package com.livefront.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Bridge {

    private static final String KEY_UUID = "com.livefront.bridge.uuid";

    private static SavedStateHandler handler;
    /**
     * State is kept in memory only and is lost when the process dies; Bridge itself also writes it
     * to disk so that it can be restored after process death.
     */
    private static final Map<String, Bundle> states = new HashMap<>();
    private static final Map<Object, String> uuids = new WeakHashMap<>();

    public static synchronized void initialize(Context context, SavedStateHandler savedStateHandler) {
        // The context is ignored here; Bridge uses it for its disk storage.
        handler = savedStateHandler;
    }

    public static synchronized void saveInstanceState(Object target, Bundle outState) {
        if (handler == null || outState == null) {
            return;
        }
        String uuid = uuids.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuids.put(target, uuid);
        }
        Bundle state = new Bundle();
        handler.saveInstanceState(target, state);
        states.put(uuid, state);
        outState.putString(KEY_UUID, uuid);
    }

    public static synchronized void restoreInstanceState(Object target, Bundle savedInstanceState) {
        if (handler == null || savedInstanceState == null) {
            return;
        }
        String uuid = savedInstanceState.getString(KEY_UUID);
        Bundle state = uuid == null ? null : states.get(uuid);
        if (state == null) {
            return;
        }
        uuids.put(target, uuid);
        handler.restoreInstanceState(target, state);
    }

    /** Forgets the object; its kept state is dropped too unless it is an Activity being recreated. */
    public static synchronized void clear(Object target) {
        String uuid = uuids.remove(target);
        if (uuid != null && target instanceof Activity && ((Activity) target).isFinishing()) {
            states.remove(uuid);
        }
    }
}
