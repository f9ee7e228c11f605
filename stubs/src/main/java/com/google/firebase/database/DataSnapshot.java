/*
 * Stand-in for the Firebase Realtime Database client: a copy of the data at one location of the
 * in-memory database (see FirebaseDatabase), as it was when the event was raised.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String key = this.key;
        Object node = value;
        for (String childKey : FirebaseDatabase.keys(path)) {
            key = childKey;
            node = node instanceof Map ? ((Map<?, ?>) node).get(childKey) : null;
        }
        return new DataSnapshot(key, node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    // Fills a model through its no-argument constructor and the setter of each child: name -> setName.
    public <T> T getValue(Class<T> valueType) {
        // Values are cast, not converted as Firebase does, so a stored Long read as Integer.class
        // throws ClassCastException.
        if (!(value instanceof Map)) return valueType.cast(value);
        try {
            T model = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    Object child = ((Map<?, ?>) value).get(property);
                    // Unlike Firebase, each child is passed to the setter as stored, without
                    // conversion to its parameter type, and public fields are never filled.
                    if (child != null) method.invoke(model, child);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            // Firebase throws DatabaseException for a failed mapping instead.
            throw new IllegalArgumentException("Cannot map " + key + " to " + valueType.getName(), e);
        }
    }
}
