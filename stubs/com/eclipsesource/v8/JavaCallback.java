package com.eclipsesource.v8;

/** Stand-in for J2V8's JavaCallback: Java code callable as a JS function with a result. */
public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
