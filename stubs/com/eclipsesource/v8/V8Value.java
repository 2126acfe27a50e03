package com.eclipsesource.v8;

/**
 * Stand-in for J2V8's V8Value: the base of the pure-Java JavaScript object model that the
 * card-reader SDK's wrappers drive. Values live on the Java heap, so a handle needs no freeing.
 */
public abstract class V8Value {
    public static final int NULL = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    public static final int V8_ARRAY = 5;
    public static final int V8_OBJECT = 6;
    public static final int V8_FUNCTION = 7;
    public static final int UNDEFINED = 99;

    public boolean isUndefined() {
        return false;
    }

    /** The garbage collector owns the value, so releasing a handle leaves it usable by others. */
    public void release() {
    }

    /** JS type of a value held in an object or array (absent keys are handled by the caller). */
    static int typeOf(Object value) {
        if (value == null) return NULL;
        if (value instanceof Integer) return INTEGER;
        if (value instanceof Number) return DOUBLE;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof String) return STRING;
        if (value instanceof V8Array) return V8_ARRAY;
        if (value instanceof V8Function) return V8_FUNCTION;
        return ((V8Value) value).isUndefined() ? UNDEFINED : V8_OBJECT;
    }
}
