package com.eclipsesource.v8;

/** Stand-in for J2V8's V8Function: a JS function whose body is Java code. */
public class V8Function extends V8Object {
    private final JavaCallback body;

    public V8Function(JavaCallback body) {
        this.body = body;
    }

    /** Returns the JS result; a body returning null has returned nothing, i.e. undefined. */
    public Object call(V8Object receiver, V8Array parameters) {
        Object result = body.invoke(receiver, parameters);
        return result == null ? V8.getUndefined() : result;
    }
}
