package com.eclipsesource.v8;

/** Stand-in for J2V8's JavaVoidCallback: Java code callable as a JS function returning undefined. */
public interface JavaVoidCallback {
    void invoke(V8Object receiver, V8Array parameters);
}
