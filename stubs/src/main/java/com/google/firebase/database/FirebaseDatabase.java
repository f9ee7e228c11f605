/*
 * Stand-in for the Firebase Realtime Database client and its server: one database held in memory in this
 * process, shared by every screen. Writes are applied at once; value events are posted to the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Registration {
        Query query;
        ValueEventListener listener;
        Object seen;
    }

    /**
     * Unlike Firebase, no initialized FirebaseApp is needed first.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    // A copy of the node at path: a later write does not change it.
    Object read(String path) {
        return copy(new DataSnapshot(null, root).child(path).getValue());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    // Sets (or with null removes) the value at path, then tells each listener whose data it changed.
    void write(String path, Object value) {
        List<String> keys = keys(path);
        // A write at the root only clears the database and drops the value, unlike Firebase, where
        // it replaces the whole tree with that value.
        if (keys.isEmpty()) {
            root.clear();
        } else {
            set(root, keys, 0, copy(value));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = read(registration.query.path);
            if (!Objects.equals(now, registration.seen)) {
                registration.seen = now;
                deliver(registration.query, registration.listener, now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void set(Map<String, Object> node, List<String> keys, int index, Object value) {
        String key = keys.get(index);
        if (index == keys.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        set((Map<String, Object>) child, keys, index + 1, value);
        // the database holds no empty nodes
        if (((Map<String, Object>) child).isEmpty()) node.remove(key);
    }

    void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration();
        registration.query = query;
        registration.listener = listener;
        registration.seen = read(query.path);
        registrations.add(registration);
        deliver(query, listener, registration.seen);
    }

    void deliver(final Query query, final ValueEventListener listener, final Object value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(query.snapshot(value));
            }
        });
    }
}
