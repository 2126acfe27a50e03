package com.eclipsesource.v8;

/** Stand-in for J2V8's V8ResultUndefined: a typed call or read found undefined or another type. */
public class V8ResultUndefined extends RuntimeException {
    public V8ResultUndefined(String message) {
        super(message);
    }
}
