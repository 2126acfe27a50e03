package com.eclipsesource.v8;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for J2V8's V8Object: an ordered property map. An absent key is undefined, a stored
 * Java null is JS null; values are String, Integer, Double, Boolean or V8Value.
 */
public class V8Object extends V8Value {
    /**
     * Properties live in a Java map and objects are made without a runtime; J2V8 builds each
     * V8Object on a V8 instance, keeps its values in the engine and checks that calls come from
     * the runtime's thread, none of which happens here.
     */
    final Map<String, Object> properties = new LinkedHashMap<>();

    /** Raw property value for the engine side; undefined when absent. */
    public Object get(String key) {
        return properties.containsKey(key) ? properties.get(key) : V8.getUndefined();
    }

    public String[] getKeys() {
        return properties.keySet().toArray(new String[0]);
    }

    public int getType(String key) {
        return properties.containsKey(key) ? typeOf(properties.get(key)) : UNDEFINED;
    }

    public String getString(String key) {
        return (String) typed(get(key), STRING);
    }

    public int getInteger(String key) {
        return ((Number) typed(get(key), INTEGER)).intValue();
    }

    public boolean getBoolean(String key) {
        return (Boolean) typed(get(key), BOOLEAN);
    }

    public V8Object getObject(String key) {
        return (V8Object) typed(get(key), V8_OBJECT);
    }

    public V8Array getArray(String key) {
        return (V8Array) typed(get(key), V8_ARRAY);
    }

    public V8Object add(String key, int value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, boolean value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, double value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, V8Value value) {
        properties.put(key, value);
        return this;
    }

    public void executeVoidFunction(String name, V8Array parameters) {
        call(name, parameters);
    }

    public V8Object executeObjectFunction(String name, V8Array parameters) {
        return (V8Object) typed(call(name, parameters), V8_OBJECT);
    }

    public String executeStringFunction(String name, V8Array parameters) {
        return (String) typed(call(name, parameters), STRING);
    }

    public boolean executeBooleanFunction(String name, V8Array parameters) {
        return (Boolean) typed(call(name, parameters), BOOLEAN);
    }

    public int executeIntegerFunction(String name, V8Array parameters) {
        return ((Number) typed(call(name, parameters), INTEGER)).intValue();
    }

    public V8Array executeArrayFunction(String name, V8Array parameters) {
        return (V8Array) typed(call(name, parameters), V8_ARRAY);
    }

    public V8Object registerJavaMethod(final JavaVoidCallback callback, String jsName) {
        properties.put(jsName, new V8Function(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                callback.invoke(receiver, parameters);
                return null;
            }
        }));
        return this;
    }

    /** Exposes a public method of target as a JS function; a null type list means no parameters. */
    public V8Object registerJavaMethod(final Object target, String methodName, String jsName, Class<?>[] parameterTypes) {
        final Method method;
        try {
            method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        properties.put(jsName, new V8Function(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length && i < parameters.length(); i++) {
                    args[i] = parameters.get(i);
                }
                try {
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }));
        return this;
    }

    /** Calls the function property name with this object as receiver; a missing one is a TypeError. */
    Object call(String name, V8Array parameters) {
        Object fn = properties.get(name);
        if (!(fn instanceof V8Function)) {
            throw new IllegalStateException("TypeError: " + name + " is not a function");
        }
        return ((V8Function) fn).call(this, parameters);
    }

    /** Mirrors J2V8's typed access: a value of another type (or undefined) is V8ResultUndefined. */
    static Object typed(Object value, int expected) {
        int type = typeOf(value);
        boolean fits = type == expected
                || (expected == INTEGER && type == DOUBLE)
                || (expected == V8_OBJECT && (type == V8_ARRAY || type == V8_FUNCTION || type == NULL));
        if (!fits) {
            throw new V8ResultUndefined("expected type " + expected + " but found " + type);
        }
        return value;
    }
}
