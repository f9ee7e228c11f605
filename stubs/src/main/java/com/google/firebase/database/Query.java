/*
 * Stand-in for the Firebase Realtime Database client: a location of the in-memory database
 * (see FirebaseDatabase), optionally ordered by one child's value.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        // A second call replaces the order here, where Firebase throws IllegalArgumentException
        // for combined orderBy calls.
        return new Query(database, this.path, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener, database.read(path));
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object value) {
        List<String> keys = FirebaseDatabase.keys(path);
        String key = keys.isEmpty() ? null : keys.get(keys.size() - 1);
        if (orderBy == null || !(value instanceof Map)) {
            return new DataSnapshot(key, value);
        }
        final DataSnapshot unordered = new DataSnapshot(key, value);
        List<String> children = new ArrayList<>(((Map<String, Object>) value).keySet());
        Collections.sort(children, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = compareValues(unordered.child(a).child(orderBy).getValue(), unordered.child(b).child(orderBy).getValue());
                // Ties fall back to plain string order of keys, while Firebase puts keys that
                // parse as 32-bit integers first, in numeric order.
                return order != 0 ? order : a.compareTo(b);
            }
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (String child : children) {
            ordered.put(child, ((Map<String, Object>) value).get(child));
        }
        return new DataSnapshot(key, ordered);
    }

    // Firebase's order of values: none, booleans, numbers, strings, then objects.
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int order = rank(a) - rank(b);
        if (order != 0 || a == null || a instanceof Map) return order;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
