/*
 * Converts values between the JS engine and Java: asNative builds a wrapper through a static
 * nativeInstanceForObject when the class declares one, otherwise through its V8Object constructor,
 * and casts other types as they are; maps are copied key by key, recursing into nested maps and
 * objects; null input gives null in every method, as does undefined where a JS value comes in.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the card-reader SDK's type converter: wrappers cross as their impl, errors as JS
 * error objects, money as {"value": "<decimal string>"} objects.
 */
class TypeConverter implements IManticoreTypeConverter {

    @Override
    public <T> T asNative(Object jsValue, Class<T> nativeClass) {
        if (jsValue == null || (jsValue instanceof V8Value && ((V8Value) jsValue).isUndefined())) {
            return null;
        }
        if (nativeClass == RetailSDKException.class) {
            return nativeClass.cast(new RetailSDKException((V8Object) jsValue));
        }
        if (!PayPalRetailObject.class.isAssignableFrom(nativeClass)) {
            return nativeClass.cast(jsValue);
        }
        try {
            // A wrapper that picks a subclass from the JS object has nativeInstanceForObject.
            for (Method method : nativeClass.getDeclaredMethods()) {
                if (method.getName().equals("nativeInstanceForObject")) {
                    return nativeClass.cast(method.invoke(null, jsValue));
                }
            }
            return nativeClass.getDeclaredConstructor(V8Object.class).newInstance(jsValue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public V8Object asJs(Object nativeValue) {
        if (nativeValue == null) {
            return null;
        }
        if (nativeValue instanceof RetailSDKException) {
            return ((RetailSDKException) nativeValue).jsError;
        }
        return ((PayPalRetailObject) nativeValue).impl;
    }

    @Override
    public V8Object asJsDecimal(BigDecimal value) {
        return value == null ? null : new V8Object().add("value", value.toPlainString());
    }

    @Override
    public BigDecimal asNativeDecimal(V8Object jsValue) {
        return jsValue == null || jsValue.isUndefined() ? null : new BigDecimal(jsValue.getString("value"));
    }

    @Override
    public V8Object asJsObject(Map<String, ? super Object> map) {
        if (map == null) {
            return null;
        }
        V8Object object = new V8Object();
        for (Map.Entry<String, ? super Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                object.add(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                object.add(entry.getKey(), (Integer) value);
            } else if (value instanceof Number) {
                object.add(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                object.add(entry.getKey(), (Boolean) value);
            } else if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, ? super Object> nested = (Map<String, ? super Object>) value;
                object.add(entry.getKey(), asJsObject(nested));
            } else {
                object.add(entry.getKey(), asJs(value));
            }
        }
        return object;
    }

    @Override
    public Map<String, Object> asNativeObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : jsValue.getKeys()) {
            Object value = jsValue.get(key);
            map.put(key, value instanceof V8Object && !(value instanceof V8Array) ? asNativeObject((V8Object) value) : value);
        }
        return map;
    }

    @Override
    public <T> V8Array toJsArray(List<T> list, JsElementConverter<T> converter) {
        if (list == null) {
            return null;
        }
        V8Array array = new V8Array();
        for (T item : list) {
            converter.push(array, item);
        }
        return array;
    }

    @Override
    public <T> List<T> toNativeArray(V8Array jsArray, NativeElementConverter<T> converter) {
        if (jsArray == null || jsArray.isUndefined()) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < jsArray.length(); i++) {
            list.add(converter.convert(jsArray.get(i)));
        }
        return list;
    }
}
