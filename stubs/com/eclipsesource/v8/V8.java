package com.eclipsesource.v8;

/**
 * Stand-in for J2V8's V8 runtime: here only the global object of the in-memory model, plus the
 * shared undefined value.
 */
public class V8 extends V8Object {
    private static final V8Object UNDEFINED_VALUE = new V8Object() {
        @Override
        public boolean isUndefined() {
            return true;
        }
    };

    public static V8Object getUndefined() {
        return UNDEFINED_VALUE;
    }
}
