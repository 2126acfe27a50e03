package com.eclipsesource.v8;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for J2V8's V8Array: a list of JS values (same value kinds as V8Object). */
public class V8Array extends V8Object {
    /**
     * Values sit in a Java list and the array is made without a runtime, unlike J2V8, where a
     * V8Array is built on a V8 instance and held by the engine.
     */
    private final List<Object> items = new ArrayList<>();

    public V8Array push(int value) {
        items.add(value);
        return this;
    }

    public V8Array push(boolean value) {
        items.add(value);
        return this;
    }

    public V8Array push(double value) {
        items.add(value);
        return this;
    }

    public V8Array push(String value) {
        items.add(value);
        return this;
    }

    public V8Array push(V8Value value) {
        items.add(value);
        return this;
    }

    /** Boxed numbers, booleans and strings keep their JS type; null is JS null. */
    public V8Array push(Object value) {
        items.add(value);
        return this;
    }

    public int length() {
        return items.size();
    }

    public Object get(int index) {
        return index < items.size() ? items.get(index) : V8.getUndefined();
    }

    public int getType(int index) {
        return index < items.size() ? typeOf(items.get(index)) : UNDEFINED;
    }

    public V8Object getObject(int index) {
        return (V8Object) typed(get(index), V8_OBJECT);
    }

    public int getInteger(int index) {
        return ((Number) typed(get(index), INTEGER)).intValue();
    }

    public boolean getBoolean(int index) {
        return (Boolean) typed(get(index), BOOLEAN);
    }

    public String getString(int index) {
        return (String) typed(get(index), STRING);
    }
}
